/*
 * Static UI helpers: toasts shown through the application instance, window flags for a translucent
 * or fullscreen status bar, and byte counts formatted in binary units.
 */
package com.ixreren.liverecord.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixreren.liverecord.ui.LiveApplication;

public class CommonUtil {

    /**
     * Binary units: KB is 1024, MB is 1048576 and GB is 1073741824, and all of them fit in an int.
     */
    public final static int KB = 1024;
    public final static int MB = 1024 * KB;
    public final static int GB = 1024 * MB;

    /**
     * 显示Toast
     *
     * @param msg
     */
    public static void showToast(String msg) {
        // A null or empty message is skipped, so no blank toast appears.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(LiveApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void showStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // KitKat and later get translucent status and navigation bars. Older versions hide the
        // status bar with the fullscreen flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Picks the largest unit that holds at least one whole unit. For example, 1536 gives 1536/1024
     * = 1.5, which rounds to 2KB; 1572864 gives 1.50MB; 1023 stays 1023Byte.
     */
    public static String ConvertByte(long data) {
        if (data / GB >= 1) {
            return String.format("%.2f", (double) data / GB) + "GB";
        }
        if (data / MB >= 1) {
            return String.format("%.2f", (double) data / MB) + "MB";
        }
        if (data / KB >= 1) {
            return Math.round((float) data / KB) + "KB";
        }
        return data + "Byte";
    }
}
