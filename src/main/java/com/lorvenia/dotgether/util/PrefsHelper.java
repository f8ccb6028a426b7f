package com.lorvenia.dotgether.util;

import android.content.Context;

/**
 * String values kept in the app's shared preferences, such as the auth token.
 */
public class PrefsHelper {

    public static final String tokenCacheKey = "token";

    private static final String PREFS_NAME = "dotgether";

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background; a following getString already sees the value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
