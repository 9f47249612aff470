/*
 * Shared base for Robolectric tests of the live-record screens. Before each test it calls
 * Device.install, and JUnit runs this before any subclass @Before. Tests then build the capture
 * intent, find views by resource name through FakeR, tap popup buttons, and poll the main looper
 * with waitUntil while background threads do their work. After each test, and after any subclass
 * @After, resetAppSingletons clears the static fields by reflection, so the next test's
 * application starts from an uninitialised state.
 */
package com.quavotor.gpgame;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.ixreren.liverecord.cordova.FakeR;
import com.ixreren.liverecord.ui.LiveCaptureActivity;
import com.ixreren.liverecord.util.ILogManager;
import com.ixreren.liverecord.util.LogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Device;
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
        // Sends Robolectric and app log output to standard output, so failing tests show the app's
        // logs.
        ShadowLog.stream = System.out;
    }

    @Before
    public void installDevice() {
        Device.install();
    }

    /** The extras LiveRecord "open" puts on the capture screen's intent. */
    static Intent captureIntent(String gameId, String token, String gameModel, String liveType, String sportType, String pushUrl) {
        // Every capture test gets the same user id "u42" and team ids and names, so assertions can
        // check these fixed values. timeInterval is put as a long, so it must be read back as a
        // long extra.
        return new Intent(RuntimeEnvironment.getApplication(), LiveCaptureActivity.class)
                .putExtra("pushUrl", pushUrl).putExtra("gameId", gameId).putExtra("token", token)
                .putExtra("uId", "u42").putExtra("homeTeamId", "h1").putExtra("homeTeamName", "Lakers")
                .putExtra("guestTeamId", "g1").putExtra("guestTeamName", "Celtics")
                .putExtra("gameModel", gameModel).putExtra("liveType", liveType)
                .putExtra("sportType", sportType).putExtra("timeInterval", 0L);
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed once. Each round idles the main looper for 20 ms, checks the
        // condition, and then checks the deadline. A condition that turns true in the last round
        // still passes.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // the main looper's clock moves on with the real one, so delayed work comes due
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // A real-time pause lets network, encoder and timer threads move on between looper
            // slices, since they don't run on the main looper.
            Thread.sleep(20);
        }
    }

    static int id(String name) {
        // Builds a new FakeR on each call and looks the name up under the "id" resource type.
        return new FakeR(RuntimeEnvironment.getApplication()).getId("id", name);
    }

    static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a view of the latest popup, e.g. the confirm button of DialogUtil.showDialog. */
    static void clickInPopup(String idName) {
        // Looks only at the most recently shown popup. If that popup has no view with this id,
        // findViewById returns null and the click throws.
        View view = latestPopup().getContentView().findViewById(id(idName));
        view.performClick();
        // Idling after the click runs any work the click handler posted, so callers see its
        // effects at once.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void resetAppSingletons() {
        // The crash handler is taken from sManager before the loop below nulls that field.
        // Otherwise the handler this test installed would stay registered into the next test.
        ILogManager logManager = ReflectionHelpers.getStaticField(LogManager.class, "sManager");
        if (logManager != null) {
            logManager.unregisterCrashHandler();
        }
        // Each pair is a class name and one of its static fields. Classes are loaded by name, so a
        // renamed class or field fails here at reset time.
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
            // isInit is set to false instead of null, since a primitive boolean field cannot take
            // null. Every other field is nulled, so its getter builds a new instance.
            ReflectionHelpers.setStaticField(type, field[1], field[1].equals("isInit") ? false : null);
        }
        // Puts the URL environment suffix back to ".dev" in case a test changed it.
        com.ixreren.liverecord.network.util.UrlUtil.env = ".dev";
        // Empties the map of per-user preference helpers in place, so no preferences object
        // carries over between tests.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
                com.ixreren.liverecord.local.HTPrefsUtilMgr.class, "userPrefsUtils").clear();
    }
}
