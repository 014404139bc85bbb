// Stand-in for Umeng's analytics SDK (not served by any registry here): records nothing, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    /** debug mode switch */
    public static void a(boolean enabled) {
    }

    /** page pause */
    public static void a(Context context) {
    }

    /** page resume */
    public static void b(Context context) {
    }

    /** custom event */
    public static void a(Context context, String eventId) {
    }

    /** an online configuration value; the stand-in has no configuration, so every key is unset */
    public static String b(Context context, String key) {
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
