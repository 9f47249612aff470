/*
 * Runs as a JUnit test only so that Robolectric can host the app: it asserts nothing and passes
 * unless setup throws. With start.pushUrl set it needs no values file, and the backend then
 * accepts only an empty token.
 */
package standin;

import android.content.Intent;

import com.ixreren.liverecord.ui.LiveCaptureActivity;
import com.ixreren.liverecord.ui.LiveRecordActivity;
import com.quavotor.gpgame.MainActivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The start command's host (see stubs/start.sh): runs the app under Robolectric with the
 * device's stand-ins, the game backend stand-in and the RTMP server. It does what Android, Cordova
 * and the device would do, and no more: starts MainActivity, calls the plugin's "open" through
 * Cordova's PluginManager with the launch values (start.values), opens the activity it asked for,
 * runs the main looper for start.seconds and prints the app's log. With start.pushUrl it opens
 * LiveRecordActivity with that "pushUrl" instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.class, StandInSurfaceView.class})
public class StartApp {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        int seconds = Integer.parseInt(System.getProperty("start.seconds", "20"));
        String pushUrl = System.getProperty("start.pushUrl", "");
        File values = new File(System.getProperty("start.values", ""));
        if (pushUrl.isEmpty() && !values.isFile()) {
            throw new IllegalArgumentException("launch values file not found: " + values);
        }
        JSONObject launch = pushUrl.isEmpty()
                ? new JSONObject(new String(Files.readAllBytes(values.toPath()), StandardCharsets.UTF_8))
                : new JSONObject().put("token", "");

        Device.install();
        GameBackend backend = new GameBackend(launch.optString("token"));
        backend.useAsProxy();
        RtmpServer rtmpServer = new RtmpServer(new File("target/start-rtmp").getAbsoluteFile());
        System.out.println("start: backend on 127.0.0.1:" + backend.port() + ", RTMP server on " + RtmpServer.URL
                + " recording to " + rtmpServer.folder);
        ActivityController<?> screen = null;
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            Intent intent;
            if (pushUrl.isEmpty()) {
                CordovaWebView webView = ReflectionHelpers.getField(main.get(), "appView");
                webView.getPluginManager().exec("LiveRecord", "open", "LiveRecord1", new JSONArray().put(launch).toString());
                // Cordova's exec asks Android to start the activity, but Robolectric only records
                // the intent, so the intent is taken here and the screen is built by hand.
                intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                main.pause().stop();
                screen = Robolectric.buildActivity(LiveCaptureActivity.class, intent).setup();
            } else {
                intent = new Intent(RuntimeEnvironment.getApplication(), LiveRecordActivity.class).putExtra("pushUrl", pushUrl);
                screen = Robolectric.buildActivity(LiveRecordActivity.class, intent).setup();
            }
            System.out.println("start: opened " + intent.getComponent().getShortClassName() + " for " + seconds + " s");
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < end && !screen.get().isFinishing()) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            System.out.println("start: " + (screen.get().isFinishing() ? "the screen closed" : "time is up"));
        } finally {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            backend.stop();
            rtmpServer.stop();
        }
    }
}
