/*
 * Reads application metadata and the device's ANDROID_ID, returning an empty string instead of
 * null when a value is missing.
 */
package com.ixtetix.flashloanpre.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class PhoneUtil {

    /** application 的 meta-data，取不到时为 "" */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf also covers non-string metadata: a numeric value such as 123
                // comes back as "123".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 设备唯一标识（ANDROID_ID），取不到时为 "" */
    public static String getDeviceUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so callers always get a string.
        return id == null ? "" : id;
    }
}
