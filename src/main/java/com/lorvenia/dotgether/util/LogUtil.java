/*
 * Writes debug messages to Logcat under one fixed tag.
 */
package com.lorvenia.dotgether.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "DotGether";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
