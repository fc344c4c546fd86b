/*
 * Picks the activity theme style from a stored preference and keeps the mode in a static cache.
 * getThemeMode reads the preference on its first call and stores it in themeMode, so later calls
 * skip the read until clearAll puts back the -1 sentinel. getThemeResource turns the mode into a
 * style, and setTheme applies that style to an activity. Each ATTR array holds one theme attribute
 * id, in the int[] form that Context.obtainStyledAttributes takes.
 */
package com.melreren.telechart.managers;

import android.app.Activity;
import android.content.Context;

import com.melreren.telechart.R;
import com.melreren.telechart.utils.PreferencesHelper;

public class ThemeManager {

    public static final int[] ATTR_MAIN_TEXT_COLOR = {
            R.attr.mainTextColor
    };

    public static final int[] ATTR_POPUP_COLOR = {
            R.attr.popupColor
    };

    public static final int[] ATTR_TOOLBAR_COLOR = {
            R.attr.toolbarColor
    };

    public static final int[] ATTR_TOOLBAR_TEXT_COLOR = {
            R.attr.toolbarTextColor
    };

    public static final int[] ATTR_STATUS_COLOR = {
            R.attr.statusColor
    };

    public static final int[] ATTR_CARD_COLOR = {
            R.attr.cardColor
    };

    public static final int[] ATTR_MOON_COLOR = {
            R.attr.moonColor
    };

    public static final int[] ATTR_TIMELINE_COLOR = {
            R.attr.timelineColor
    };

    public static final int[] ATTR_TIMELINE_BORDER_COLOR = {
            R.attr.timelineBorderColor
    };

    public static final int[] ATTR_UNDER_CARD_COLOR = {
            R.attr.underCardColor
    };

    public static final int[] ATTR_TITLE_TEXT_COLOR = {
            R.attr.titleTextColor
    };

    public static final int[] ATTR_GRID_COLOR = {
            R.attr.gridColor
    };

    public static final int[] ATTR_LINES_LABEL_COLOR = {
            R.attr.linesLabelColor
    };

    public static final int[] ATTR_X_BARS_LABEL_COLOR = {
            R.attr.xbarsLabelColor
    };

    public static final int[] ATTR_Y_BARS_LABEL_COLOR = {
            R.attr.ybarsLabelColor
    };

    public static final int[] ATTR_ZOOM_OUT_COLOR = {
            R.attr.zoomOutColor
    };

    public static final int[] ATTR_TOOLTIP_ARROW_COLOR = {
            R.attr.tooltipArrowColor
    };

    /**
     * Process-wide cached mode; -1 means the preference has not been read yet, so the next
     * getThemeMode call reads it.
     */
    public static int themeMode = -1;

    public static int getThemeMode(Context context) {
        if (themeMode != -1) {
            return themeMode;
        }

        // The application context is used for the preference read. When no theme value is
        // stored, the mode is day.
        themeMode = PreferencesHelper.getInt(context.getApplicationContext(), PreferencesHelper.PREF_KEY_THEME, PreferencesHelper.PREF_KEY_THEME_DAY);
        return themeMode;
    }

    public static int getThemeResource(Context context) {
        int mode = getThemeMode(context);
        // Day maps to DayTheme and night to NightTheme. Any other stored value falls back to
        // DayTheme.
        switch (mode) {
            case PreferencesHelper.PREF_KEY_THEME_DAY:
                return R.style.DayTheme;
            case PreferencesHelper.PREF_KEY_THEME_NIGHT:
                return R.style.NightTheme;
            default:
                return R.style.DayTheme;
        }
    }

    /**
     * Activity.setTheme affects only views created afterwards, so this belongs before
     * setContentView.
     */
    public static void setTheme(Activity context) {
        context.setTheme(getThemeResource(context));
    }

    /**
     * Resets the cache so the next getThemeMode call rereads the preference; after the stored
     * theme changes, the old mode keeps being returned until this runs.
     */
    public static void clearAll() {
        themeMode = -1;
    }

}
