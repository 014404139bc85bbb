/*
 * Converts between second-based server timestamps and display strings in the device's default time
 * zone, building a new formatter on each call.
 */
package com.ixtetix.flashloanpre.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器时间是秒级时间戳。
 */
public class TimestampUtils {

    private static String format(String pattern, long seconds) {
        // Multiplying by 1000 gives the milliseconds Date expects; passing a millisecond value
        // here would produce a far-future date.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    /** yyyy-MM-dd，0 表示未填，返回 "" */
    public static String formatDate(long seconds) {
        return seconds == 0 ? "" : format("yyyy-MM-dd", seconds);
    }

    public static String formatTimestamp(long seconds) {
        // Unlike formatDate, 0 is formatted as the epoch day rather than as an empty string.
        return format("yyyy-MM-dd", seconds);
    }

    public static String formatDateMinute(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    public static String formatDateTime(long seconds) {
        return format("yyyy-MM-dd HH:mm:ss", seconds);
    }

    public static String formatShortDate(long seconds) {
        return format("MM-dd", seconds);
    }

    public static String formatTime(long seconds) {
        return format("HH:mm", seconds);
    }

    /** 选择器写出的 yyyy-M-d 文本转成秒级时间戳；无法解析时返回 "" */
    public static String dateToTimestamp(String date) {
        try {
            // Pattern yyyy-M-d also accepts zero-padded months and days; the result is local
            // midnight, in seconds.
            return String.valueOf(new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(date).getTime() / 1000);
        } catch (ParseException e) {
            return "";
        }
    }
}
