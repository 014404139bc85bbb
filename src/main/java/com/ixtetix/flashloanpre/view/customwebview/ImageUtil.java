/*
 * Builds file paths under a fixed folder on external storage; it creates no folders itself.
 */
package com.ixtetix.flashloanpre.view.customwebview;

import android.os.Environment;

import java.io.File;

/**
 * 网页上传图片时用到的本地路径。
 */
public class ImageUtil {

    public static String getImageDir() {
        return Environment.getExternalStorageDirectory() + File.separator + "flashloan" + File.separator + "images";
    }

    /** 压缩后上传的图片 */
    public static String getImageCachePath() {
        // A millisecond timestamp gives each upload a distinct name, unlike the single reused
        // camera file.
        return getImageDir() + File.separator + "upload_" + System.currentTimeMillis() + ".jpg";
    }

    /** 拍照时相机写入的文件 */
    public static String getTempFilePath() {
        return getImageDir() + File.separator + "camera_temp.jpg";
    }
}
