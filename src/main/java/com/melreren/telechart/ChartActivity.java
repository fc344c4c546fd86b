/*
 * Starts the chart screen: initialises the utility singletons with the application context,
 * applies the stored theme, and matches the status-bar icons to it. It then records day or night
 * both in preferences and in ThemeManager.themeMode, inflates the layout and adds a ChartFragment.
 */
package com.melreren.telechart;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melreren.charts.utils.ChartUtils;
import com.melreren.telechart.managers.ThemeManager;
import com.melreren.telechart.utils.AndroidUtils;
import com.melreren.telechart.utils.PreferencesHelper;

public class ChartActivity extends FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.init(getApplicationContext());
        // Runs before any views are built, so later dpToPx calls use the real density instead of
        // returning dp unchanged.
        ChartUtils.init(getApplicationContext());
        // The theme must be set before setContentView so the inflated layout resolves its theme
        // attributes.
        ThemeManager.setTheme(this);
        if (ThemeManager.getThemeResource(this) == R.style.NightTheme) {
            AndroidUtils.clearLightStatusBar(getWindow().getDecorView());
            // The stored theme value and themeMode follow the same rule: night for NightTheme,
            // day otherwise.
            PreferencesHelper.putInt(getApplicationContext(), PreferencesHelper.PREF_KEY_THEME, PreferencesHelper.PREF_KEY_THEME_NIGHT);
            ThemeManager.themeMode = PreferencesHelper.PREF_KEY_THEME_NIGHT;
        } else {
            AndroidUtils.setLightStatusBar(getWindow().getDecorView(), this);
            PreferencesHelper.putInt(getApplicationContext(), PreferencesHelper.PREF_KEY_THEME, PreferencesHelper.PREF_KEY_THEME_DAY);
            ThemeManager.themeMode = PreferencesHelper.PREF_KEY_THEME_DAY;
        }
        setContentView(R.layout.activity_chart);

        Bundle args = new Bundle();
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment f = new ChartFragment();
            f.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commit();
        }
    }

}
