// Stand-in for Umeng's analytics SDK (not served by any registry here): records nothing, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void setDebugMode(boolean enabled) {
    }

    /** an online configuration value; the stand-in has no configuration, so every key is unset */
    public static String getConfigParams(Context context, String key) {
        return "";
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
