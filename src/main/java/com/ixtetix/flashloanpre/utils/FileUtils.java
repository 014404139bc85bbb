/*
 * Shrinks photos before upload by decoding them at a power-of-two sample size and re-encoding them
 * as JPEG beside the source.
 */
package com.ixtetix.flashloanpre.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static final int MAX_SIDE = 1280;

    /** 把图片缩到长边不超过 1280 像素，存成质量 80 的 JPEG，返回新文件；读不了时返回原文件 */
    public static File compressImage(String path) {
        File source = new File(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The bounds-only pass reads the size without allocating pixels; an unreadable file leaves
        // both sizes non-positive, so the loop below does not run.
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the long side fits: a 4000×3000 photo gives 2000 at size 2
        // and 1000 at size 4, so it decodes at about 1000×750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return source;
        }
        // The output is written next to the source and replaces any earlier compressed copy of the
        // same name.
        File target = new File(source.getParentFile(), "compressed_" + source.getName());
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        } finally {
            bitmap.recycle();
        }
    }
}
