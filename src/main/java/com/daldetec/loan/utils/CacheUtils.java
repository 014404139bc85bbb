/*
 * Stores values in the SDK's private preferences file ppd_loan. Every write uses commit, so the
 * value is on disk when the call returns. clear removes every key, and logout relies on that.
 */
package com.daldetec.loan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的缓存（ppd_loan），退出登录时清空。
 */
public class CacheUtils {
    public static final String FILE = "ppd_loan";
    private final SharedPreferences prefs;

    public CacheUtils(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public void setCache(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void setCacheString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
