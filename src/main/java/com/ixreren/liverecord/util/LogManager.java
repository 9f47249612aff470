/*
 * Holds one lazily created LogManagerImpl behind the ILogManager interface, and forwards the
 * static log calls to it with the application instance as context.
 */
package com.ixreren.liverecord.util;

import android.content.Context;

import com.ixreren.liverecord.ui.LiveApplication;

public class LogManager {
    private static ILogManager sManager = null;

    /**
     * Synchronized so only one implementation is built. A null context returns null without
     * creating one.
     */
    public synchronized static ILogManager getManager(Context ctx) {
        if (ctx == null) {
            return null;
        }
        if (sManager == null) {
            sManager = new LogManagerImpl(ctx);
        }
        return sManager;
    }

    public static boolean log(String tag, String msg, int priority) {
        return getManager(LiveApplication.getInstance()).log(tag, msg, priority);
    }

    public static boolean log(String tag, String msg) {
        // The default priority is 1.
        return getManager(LiveApplication.getInstance()).log(tag, msg, 1);
    }
}
