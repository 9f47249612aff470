package com.quavotor.gpgame;

import com.ixreren.liverecord.util.ILogManager;
import com.ixreren.liverecord.util.LogManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInCamera;
import standin.StandInSurfaceView;

/**
 * Runs on Robolectric with the device's stand-ins. The app keeps its setup in static singletons
 * (LiveApplication.init runs once per process); they are cleared after each test so the next
 * test's application sets itself up again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.class, StandInSurfaceView.class})
public abstract class AppTestBase {

    static {
        ShadowLog.stream = System.out;
    }

    @After
    public void resetAppSingletons() {
        ILogManager logManager = ReflectionHelpers.getStaticField(LogManager.class, "sManager");
        if (logManager != null) {
            logManager.unregisterCrashHandler();
        }
        String[][] fields = {
                {"com.ixreren.liverecord.ui.LiveApplication", "isInit"},
                {"com.ixreren.liverecord.util.LogManager", "sManager"},
                {"com.ixreren.liverecord.util.AppLogManager", "instance"},
                {"com.ixreren.liverecord.util.TimerObservable", "timerObservable"},
                {"com.ixreren.liverecord.util.CpuTracker", "cpuTracker"},
                {"com.ixreren.liverecord.network.VolleyHelper", "instance"},
        };
        for (String[] field : fields) {
            Class<?> type = ReflectionHelpers.loadClass(getClass().getClassLoader(), field[0]);
            ReflectionHelpers.setStaticField(type, field[1], field[1].equals("isInit") ? false : null);
        }
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
                com.ixreren.liverecord.local.HTPrefsUtilMgr.class, "userPrefsUtils").clear();
    }
}
