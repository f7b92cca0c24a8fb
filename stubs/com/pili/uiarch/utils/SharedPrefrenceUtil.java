package com.pili.uiarch.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the uiarch SharedPrefrenceUtil: static getters and setters over one
 * SharedPreferences file, written from this app's callers.
 */
public class SharedPrefrenceUtil {
    private static final String NAME = "uiarch_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
