/*
 * Reads and writes long and string values in the private preferences file calendar_prefs.
 */
package com.ralrazo.hiapkangel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, one file for every key.
 */
public class PrefsUtil {

    private static SharedPreferences getPrefs(Context context) {
        // Every caller shares this one file, so key names must not clash.
        return context.getSharedPreferences("calendar_prefs", Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        // apply updates the in-memory copy at once, so a read right after sees the new value
        // before the disk write finishes.
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }
}
