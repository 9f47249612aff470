/*
 * Screen helpers read display metrics from resources, and CPU helpers read the first line of a
 * /proc stat file split on whitespace. Both CPU figures are running jiffy counts, so only the
 * difference between two samples measures usage over an interval.
 */
package com.ixreren.liverecord.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtil {

    /**
     * dp to px with the system density, so no Context is needed.
     */
    public static int getPixelFromDip(float dip) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5,
        // which gives 28 px.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform defines no status_bar_height dimen.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 系统总CPU时间(jiffies): /proc/stat 首行 cpu 各项之和
     */
    public static long getTotalCpuTime() {
        String[] cpuInfos = readFields("/proc/stat");
        long total = 0;
        // A failed read gives 0.
        if (cpuInfos != null) {
            // Starts at 1 to skip the leading "cpu" label of the first line.
            for (int i = 1; i < cpuInfos.length; i++) {
                total += Long.parseLong(cpuInfos[i]);
            }
        }
        return total;
    }

    /**
     * 本进程CPU时间(jiffies): utime + stime + cutime + cstime
     */
    public static long getAppCpuTime() {
        String[] cpuInfos = readFields("/proc/self/stat");
        if (cpuInfos == null) {
            return 0;
        }
        // Zero-based indexes 13 to 16 are the 14th to 17th whitespace-separated fields of the
        // line.
        return Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14])
                + Long.parseLong(cpuInfos[15]) + Long.parseLong(cpuInfos[16]);
    }

    private static String[] readFields(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine().trim().split("\\s+");
        } catch (IOException e) {
            // The callers turn this null into 0.
            e.printStackTrace();
            return null;
        }
    }
}
