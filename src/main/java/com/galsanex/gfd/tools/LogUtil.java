/*
 * Logs under one fixed tag at the error, info and debug levels. String.valueOf makes a null
 * message appear as the text null.
 */
package com.galsanex.gfd.tools;

import android.util.Log;

/**
 * SDK 的日志。
 */
public class LogUtil {
    private static final String TAG = "gfd_sdk";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
