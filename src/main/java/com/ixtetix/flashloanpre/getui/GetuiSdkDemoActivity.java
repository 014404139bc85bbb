/*
 * Exposes two static text views for push debug output; because they are static, every writer must
 * null-check them.
 */
package com.ixtetix.flashloanpre.getui;

import android.app.Activity;
import android.widget.TextView;

/**
 * 个推调试页：推送回执和 clientid 显示在这两个视图上，页面未打开时为 null。
 */
public class GetuiSdkDemoActivity extends Activity {
    public static TextView logView;
    public static TextView clientIdView;
}
