/*
 * Writes a throwable's full stack trace as one debug message through LogUtil.
 */
package com.lorvenia.dotgether.business.main.im.chatkit.utils;

import android.util.Log;

import com.lorvenia.dotgether.util.LogUtil;

public class LCIMLogUtils {

    public static void logException(Throwable e) {
        LogUtil.debug(Log.getStackTraceString(e));
    }
}
