/*
 * Caches the display width and height in pixels in static fields. Both stay 0 until initialize is
 * called.
 */
package com.daldetec.loan.utils;

import android.content.Context;

/**
 * 屏幕尺寸（像素）。
 */
public class Screen {
    public static int mScreenWidth;
    public static int mScreenHeight;

    public static void initialize(Context context) {
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }
}
