/*
 * Contract for a log manager that writes tagged messages by priority, tracks activities, and
 * installs or removes a crash handler with uncaught-exception callbacks.
 */
package com.ixreren.liverecord.util;

import android.app.Activity;

public interface ILogManager {
    boolean log(String tag, String msg, int priority);
    boolean registerActivity(Activity activity);
    boolean unregisterActivity(Activity activity);
    boolean registerCrashHandler();
    boolean unregisterCrashHandler();
    void registerUncaughtCallBack(UncaughtCallback callback);
    void unRegisterUncaughtCallBack(UncaughtCallback callback);
}
