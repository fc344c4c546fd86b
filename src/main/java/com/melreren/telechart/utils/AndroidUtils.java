/*
 * Static helpers for the app. init caches the display metrics that the dp conversions and
 * getMinWidthHeight read, so it has to run before those are called. The other members format dates
 * and numbers with fixed English patterns, change status and navigation bar colors and icon
 * styles, and read a color from a theme style.
 */
package com.melreren.telechart.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AndroidUtils {

    private static final String TAG = "AndroidUtils";

    /**
     * Set only by init and null until then. dpToPx returns its input unchanged while this is null,
     * but dp and getMinWidthHeight read it directly.
     */
    private static DisplayMetrics metrics;

    public static final long CHANGE_THEME_ANIM_DURATION = 100L;
    /**
     * Durations are in milliseconds. A month is taken as a flat 30 days, which is 2,592,000,000
     * ms.
     */
    public static final long MONTH_UNIX = 1000L * 60L * 60L * 24L * 30L;
    public static final long DAY_UNIX = 1000L * 60L * 60L * 24L;
    public static final long ONE_HOUR_UNIX = 1000L * 60L * 60L;
    public static final long START_DATE = MONTH_UNIX;

    public static final SimpleDateFormat folderYearMonthDateFormat = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
    public static final SimpleDateFormat folderDayDateFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
    public static final SimpleDateFormat popupDateFormat = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat popupHoursDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat titleDateFromToFormat = new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat singleTitleDateFromToFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.ENGLISH);

    /**
     * The pattern "#.#" keeps at most one decimal and drops a zero fraction, so 1.5 prints as
     * "1.5K" and 2.0 as "2K". English symbols keep the decimal point a dot whatever the device
     * locale is.
     */
    public static final DecimalFormat decimalFormatK = new DecimalFormat("#.#K", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    public static final DecimalFormat decimalFormatM = new DecimalFormat( "#.#M", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    public static final DecimalFormat decimalFormatB = new DecimalFormat( "#.#B", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    public static void init(Context context) {
        // On a null context it logs and leaves metrics as they were.
        if (context == null) {
            Log.e(TAG, "Context is null.");
            return;
        }
        metrics = context.getResources().getDisplayMetrics();
    }

    public static int getMinWidthHeight() {
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }


    public static float dpToPx(float dp) {
        DisplayMetrics metrics = AndroidUtils.metrics;
        if (metrics == null) {
            return dp;
        }
        return dp * metrics.density;
    }

    /**
     * The result is rounded up, so at density 1.5 a value of 13 gives ceil(19.5) = 20 px. Zero
     * returns 0 before metrics is read.
     */
    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(metrics.density * value);
    }

    public static void clearLightStatusBar(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = view.getSystemUiVisibility();
            // Clearing the light flag gives light status bar icons. Before API 23 the flag does
            // not exist, so nothing changes.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
        }
    }

    public static void setLightStatusBar(View view, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
            // Dark icons need a light background, so the bar is also painted white.
            activity.getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * Zero, negative values and anything under 1000 come back as plain digits. Larger values are
     * scaled to thousands, millions or billions, so 1,500 gives "1.5K" and 2,000,000 gives "2M".
     */
    public static String shortNumber(long number) {
        String shortNumber;
        if (number <= 0)
            shortNumber = String.valueOf(number);
        else if (number < 1000)
            shortNumber = String.valueOf(number);
        else if (number < 1000000)
            shortNumber = decimalFormatK.format((double) number / 1000d);
        else if (number < 1000000000)
            shortNumber = decimalFormatM.format((double) number / 1000000d);
        else if (number >= 1000000000)
            shortNumber = decimalFormatB.format((double) number / 1000000000d);
        else
            shortNumber = decimalFormatK.format((double) number / 1000d);

        return shortNumber;
    }

    public static String delimiters(long number) {
        // Each call builds a new US format and swaps its grouping separator for a space, so
        // 1234567 prints as "1 234 567".
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(' ');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return decimalFormat.format(number);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setColorStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(color);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setColorNavigationBar(Activity activity, int color) {
        Window window = activity.getWindow();
        window.setNavigationBarColor(color);
    }

    /**
     * Reads the first attribute of params from the given style resource and falls back to white
     * when it is missing. The TypedArray is recycled because it comes from a shared pool.
     */
    public static int getColorByAttr(Context context, int style, int[] params) {
        TypedArray ta = context.obtainStyledAttributes(style, params);
        int color = ta.getColor(0, Color.WHITE);
        ta.recycle();

        return color;
    }
}
