/*
 * Reads and writes single values in the SDK's private gfd_sdk preferences file, always through the
 * application context. Writes use commit and block until the value is stored. Reads return the
 * given default when the key is absent.
 */
package com.galsanex.gfd.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的偏好设置，都在一个文件 gfd_sdk 里（Activity 和 Application 的 Context 读写同一份）。
 */
public class PreferenceUtils {
    public static final String FILE = "gfd_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getPrefInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setPrefLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
