/*
 * Scaling helper that clamps both sizes to at least 1, so a zero or negative size still yields a
 * bitmap.
 */
package com.ixtetix.flashloanpre.utils;

import android.graphics.Bitmap;

public class ImageTools {

    /** 缩放成 width × height 的新图，原图不变（调用方随后会回收它） */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }
}
