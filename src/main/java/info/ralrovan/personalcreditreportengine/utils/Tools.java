/*
 * Small helpers: integration values read from manifest meta-data, a device id with a fallback,
 * masking of text for display, and the screen width. Every string helper returns "" rather than
 * null when nothing is found.
 */
package info.ralrovan.personalcreditreportengine.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 接入信息（清单 meta-data 里的 KC_PCR_APP_NAME、KC_PCR_APP_KEY）、设备号和显示用的小工具。
 */
public class Tools {
    /**
     * A missing package, a missing meta-data bundle or an absent key all give ""; non-string
     * values such as numeric meta-data are turned into text with String.valueOf.
     */
    private static String metaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return metaData(context, "KC_PCR_APP_NAME");
    }

    public static String getAppKey(Context context) {
        return metaData(context, "KC_PCR_APP_KEY");
    }

    /** IMEI；没有权限或取不到时用 ANDROID_ID */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // getDeviceId can throw when permission is lacking, and any exception falls through to
            // ANDROID_ID.
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // 没有 READ_PHONE_STATE 权限
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /** 只露出首尾各 keep/2 个字符，中间用 * 代替；空串或 null 得到 "" */
    public static String hideText(String text, int keep) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Example: "13812345678" with keep 4 gives head 2 and tail 2, so the result is
        // "13*******78". Text shorter than keep, such as "abc" with keep 10, gives head 3 and tail
        // 0, so no characters are masked.
        int head = Math.min(keep / 2, text.length());
        int tail = Math.min(keep - head, text.length() - head);
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - tail)).toString();
    }

    public static int getWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
