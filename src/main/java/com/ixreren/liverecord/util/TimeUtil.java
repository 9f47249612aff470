/*
 * Formats durations as zero-padded clock text or as Chinese hour, minute and second text, and
 * formats instants as date strings in the device's default time zone.
 */
package com.ixreren.liverecord.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * 时长文字, 例如 21000 ms 为 00:00:21; withHour 为 false 时为 00:21, withSecond 为 false 时不带秒
     */
    public static String millisToString(long millis, boolean withHour, boolean withSecond) {
        // Milliseconds below a full second are dropped.
        long seconds = millis / 1000;
        long hour = seconds / 3600;
        // Without the hour field, minutes are not wrapped at 60: 3723000 ms with withHour false
        // gives 62:03.
        long minute = withHour ? seconds / 60 % 60 : seconds / 60;
        StringBuilder sb = new StringBuilder();
        if (withHour) {
            sb.append(String.format(Locale.US, "%02d:", hour));
        }
        sb.append(String.format(Locale.US, "%02d", minute));
        if (withSecond) {
            sb.append(String.format(Locale.US, ":%02d", seconds % 60));
        }
        return sb.toString();
    }

    /**
     * 推流时长, 例如 3723000 ms 为 1小时2分3秒
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        StringBuilder sb = new StringBuilder();
        if (seconds >= 3600) {
            sb.append(seconds / 3600).append("小时");
        }
        // Minutes print whenever at least one minute has passed, so 3603000 ms gives 1小时0分3秒.
        if (seconds >= 60) {
            sb.append(seconds / 60 % 60).append("分");
        }
        return sb.append(seconds % 60).append("秒").toString();
    }

    public static String millisToStringDate(long millis) {
        return millisToStringDate(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String millisToStringDate(long millis, String pattern) {
        // A new formatter on each call means no SimpleDateFormat is shared between threads, and
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
