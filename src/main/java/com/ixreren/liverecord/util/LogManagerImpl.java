/*
 * Keeps the registered activities and crash callbacks in lists and installs a chained default
 * uncaught-exception handler. registerCrashHandler and unregisterCrashHandler pair up, and each
 * returns false, changing nothing, when called again without the other. Callback registration
 * locks the callback list itself, while the two handler fields are guarded by the instance lock.
 */
package com.ixreren.liverecord.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The one ILogManager that LogManager hands out. The crash handler tells each UncaughtCallback the
 * message, gives their uploads time to go out, then passes the exception on to the handler it
 * replaced.
 */
public class LogManagerImpl implements ILogManager {
    private static final String TAG = "LogManager";
    /** 崩溃日志上传等待时间 */
    private static final long CRASH_SEND_WAIT_MS = 3000;

    private final List<Activity> activities = new ArrayList<>();
    private final List<UncaughtCallback> callbacks = new ArrayList<>();
    private Thread.UncaughtExceptionHandler previousHandler;
    private Thread.UncaughtExceptionHandler crashHandler;

    /**
     * The context is not used.
     */
    public LogManagerImpl(Context context) {
    }

    @Override
    public boolean log(String tag, String msg, int priority) {
        if (!LogUtils.DEBUG) {
            return false;
        }
        // Math.max raises any priority below VERBOSE to VERBOSE, so a priority of 0 still prints.
        Log.println(Math.max(priority, Log.VERBOSE), tag, msg);
        return true;
    }

    @Override
    public boolean registerActivity(Activity activity) {
        // The contains check keeps duplicates out, and an activity already present gives false.
        return !activities.contains(activity) && activities.add(activity);
    }

    @Override
    public boolean unregisterActivity(Activity activity) {
        return activities.remove(activity);
    }

    @Override
    public synchronized boolean registerCrashHandler() {
        // A second call keeps the installed handler, so it never chains to itself.
        if (crashHandler != null) {
            return false;
        }
        // The handler already in place is remembered so the crash still reaches it after the
        // callbacks run.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        crashHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
                List<UncaughtCallback> list;
                synchronized (callbacks) {
                    // The copy is taken under the lock, so callbacks can unregister during the
                    // loop and the lock is not held while they run.
                    list = new ArrayList<>(callbacks);
                }
                for (UncaughtCallback callback : list) {
                    // String.valueOf turns a null message into "null".
                    callback.onUncaught(String.valueOf(ex.getMessage()));
                }
                if (!list.isEmpty()) {
                    try {
                        // The crashing thread waits 3 s only when at least one callback was told.
                        Thread.sleep(CRASH_SEND_WAIT_MS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and goes straight on to the previous
                        // handler.
                        Thread.currentThread().interrupt();
                    }
                }
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        return true;
    }

    @Override
    public synchronized boolean unregisterCrashHandler() {
        if (crashHandler == null) {
            return false;
        }
        // Restores only when this handler is still the default, so a handler that other code
        // installed later is left in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == crashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        crashHandler = null;
        previousHandler = null;
        return true;
    }

    @Override
    public void registerUncaughtCallBack(UncaughtCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    @Override
    public void unRegisterUncaughtCallBack(UncaughtCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }
}
