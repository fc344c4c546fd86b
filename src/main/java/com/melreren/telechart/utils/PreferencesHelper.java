/*
 * Stores and reads int values in a private SharedPreferences file named after the app package. The
 * theme key and its day and night values are kept here.
 */
package com.melreren.telechart.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    public static final String PREF_KEY_THEME = "theme";

    public static final int PREF_KEY_THEME_DAY = 1;
    public static final int PREF_KEY_THEME_NIGHT = 2;

    public static void putInt(Context context, String name, int value) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                Activity.MODE_PRIVATE);
        // commit writes synchronously, so the value is saved when putInt returns.
        preferences.edit().putInt(name, value).commit();
    }

    public static int getInt(Context context, String name, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                Activity.MODE_PRIVATE);
        return preferences.getInt(name, defValue);
    }
}
