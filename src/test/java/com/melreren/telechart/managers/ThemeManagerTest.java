/*
 * Checks how ThemeManager maps the stored "theme" preference to a style resource, and that the
 * chosen style stays cached until clearAll runs.
 */
package com.melreren.telechart.managers;

import android.content.Context;

import com.melreren.telechart.R;
import com.melreren.telechart.utils.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        // Clears the cache before each test so that no lookup from an earlier test carries over.
        ThemeManager.clearAll();
    }

    @Test
    public void storedModeChoosesTheThemeAndIsCachedUntilCleared() {
        assertEquals(R.style.DayTheme, ThemeManager.getThemeResource(context));

        PreferencesHelper.putInt(context, "theme", 2);
        // The result is still DayTheme after storing 2, because the first lookup was cached. The
        // new preference only takes effect after clearAll.
        assertEquals(R.style.DayTheme, ThemeManager.getThemeResource(context));
        ThemeManager.clearAll();
        assertEquals(R.style.NightTheme, ThemeManager.getThemeResource(context));

        // An unrecognised mode such as 7 falls back to DayTheme.
        PreferencesHelper.putInt(context, "theme", 7);
        ThemeManager.clearAll();
        assertEquals(R.style.DayTheme, ThemeManager.getThemeResource(context));
    }
}
