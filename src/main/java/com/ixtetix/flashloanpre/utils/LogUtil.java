/*
 * Logs at error level; String.valueOf turns a null message into the text null.
 */
package com.ixtetix.flashloanpre.utils;

import android.util.Log;

public class LogUtil {
    private static final int CHUNK = 3000;

    public static void log(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** logcat 单条有长度限制，长文本分段打印 */
    public static void logLongMessage(String tag, String msg) {
        String text = String.valueOf(msg);
        // A 7000-character text prints as pieces of 3000, 3000 and 1000; an empty text prints
        // nothing.
        for (int i = 0; i < text.length(); i += CHUNK) {
            Log.e(tag, text.substring(i, Math.min(text.length(), i + CHUNK)));
        }
    }
}
