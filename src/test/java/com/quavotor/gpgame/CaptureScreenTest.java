package com.quavotor.gpgame;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.module.LogInfo;
import com.ixreren.liverecord.ui.LiveCaptureActivity;
import com.ixreren.liverecord.util.AppLogManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.GameBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The capture screen's panels, server polling and its dialogs. */
public class CaptureScreenTest extends AppTestBase {
    private GameBackend backend;

    @Before
    public void startBackend() throws Exception {
        // The backend accepts "t1" as the valid token. The refused-token test opens with "other"
        // to get the offline dialog.
        backend = new GameBackend("t1");
        backend.useAsProxy();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private ActivityController<LiveCaptureActivity> open(String gameId, String token, String gameModel, String sportType) {
        // setup() takes the activity through create, start, resume and visible, so the status
        // fetch and camera init begin before open returns.
        return Robolectric.buildActivity(LiveCaptureActivity.class,
                captureIntent(gameId, token, gameModel, "2", sportType, "rtmp://127.0.0.1:1935/live/" + gameId)).setup();
    }

    private static String dialogText(Dialog dialog) {
        // Reads the dialog_content text of a dialog. Callers must pass a dialog that uses that
        // layout, or findViewById returns null.
        return ((TextView) dialog.findViewById(id("dialog_content"))).getText().toString();
    }

    @Test
    public void simpleBasketballLiveScoreScreenFetchesStatusPollsAndInitsCamera() throws Exception {
        ActivityController<LiveCaptureActivity> controller = open("game1", "t1", "1", "basketball");
        LiveCaptureActivity activity = controller.get();
        // A ProgressDialog is showing at once, so the status fetch is still in flight after setup.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Waits for two status requests and for the progress dialog to hide. The first request
        // alone is not enough for this screen.
        waitUntil("status fetched", 5000, () -> backend.requests("getGameStatus").size() >= 2
                && !ShadowDialog.getLatestDialog().isShowing());
        // the request head carries the uid LiveRecord put as "uId"
        assertEquals("u42", backend.requests("getGameStatus").get(0).getJSONObject("head").getString("uid"));
        // Reaches the private live view by field name, so renaming mSurfaceView in the activity
        // breaks these tests.
        ILiveView liveView = ReflectionHelpers.getField(activity, "mSurfaceView");
        waitUntil("camera inited", 5000, liveView::isReady);
        assertEquals(ILiveView.LiveStatus.INITED, liveView.getStatus());

        // Game model "1" (basketball) gives three buttons in left_container. The football screen
        // with model "0" gets one.
        assertEquals(3, ((LinearLayout) activity.findViewById(id("left_container"))).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(id("left_score_view")).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(id("game_ctrl")).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(id("cpu_usage")).getVisibility());
        waitUntil("cpu usage shown", 3000, () -> ((TextView) activity.findViewById(id("cpu_usage"))).getText().toString().startsWith("cpu:"));

        // Jumps the looper clock 30 s so the status poll timer fires. waitUntil then lets the
        // third request reach the backend.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitUntil("polled again after 30 s", 5000, () -> backend.requests("getGameStatus").size() >= 3);

        // a poll still out when the screen is hidden polls no more once its answer comes
        Thread.sleep(300);
        // Another 30 s jump starts a fourth poll. The loop below waits up to 500 × 10 ms for it to
        // arrive but does not fail by itself; the final assert does.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        for (int i = 0; i < 500 && backend.requests("getGameStatus").size() < 4; i++) {
            Thread.sleep(10);
        }
        // The screen is hidden while that fourth poll may still be out. The sleeps and the 30 s
        // jump give its answer time to come and any next poll a chance to fire.
        controller.pause().stop();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Thread.sleep(300);
        // Exactly four: the answer that came after stop scheduled no fifth poll.
        assertEquals(4, backend.requests("getGameStatus").size());
        controller.destroy();
    }

    @Test
    public void normalFootballScreenAndItsDialogs() throws Exception {
        ActivityController<LiveCaptureActivity> controller = open("game2", "t1", "0", "football");
        LiveCaptureActivity activity = controller.get();
        // Model "0" leaves one child in left_container and hides game_ctrl.
        assertEquals(1, ((LinearLayout) activity.findViewById(id("left_container"))).getChildCount());
        assertEquals(View.GONE, activity.findViewById(id("game_ctrl")).getVisibility());
        assertEquals("Lakers", ((TextView) activity.findViewById(id("home_team_name"))).getText().toString());
        assertEquals("Celtics", ((TextView) activity.findViewById(id("guest_team_name"))).getText().toString());

        // network loss while not pushing: the no-network dialog
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the CONNECTIVITY_ACTION broadcast makes the screen's receiver
        // see the connection as lost. Idling delivers the broadcast before the dialog is checked.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("当前无网络，请检查网络后重试", dialogText(ShadowDialog.getLatestDialog()));

        // back key asks, and the confirm closes the screen
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key opens a confirm popup, and its right button finishes the activity.
        clickInPopup("dialog_right_btn");
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void logsGoOutEveryFiveMinutesAndACrashAtOnce() throws Exception {
        ActivityController<LiveCaptureActivity> controller = open("game5", "t1", "1", "basketball");
        // battery low collects log 408
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5).putExtra("scale", 100);
        RuntimeEnvironment.getApplication().sendBroadcast(battery);
        ShadowLooper.idleMainLooper();
        // The log entry is held, not sent, until the upload timer comes due.
        assertTrue(backend.requests("uploadAppLog").isEmpty());

        // Passing a time five minutes ahead makes the log manager act as if the upload interval
        // had passed, without waiting.
        AppLogManager.getInstance(null).handleNewTime(System.currentTimeMillis() + 5 * 60 * 1000);
        // an entry added while the upload is out goes with the next one
        LogInfo later = new LogInfo();
        later.Type = "later";
        AppLogManager.getInstance(null).addLogInfo(later);
        // The timer upload is found by the SubType 408 it carries.
        waitUntil("timer upload", 5000, () -> backend.requests("uploadAppLog").toString().contains("\"SubType\":408"));
        // Gives the first upload's reply time to come back and its callbacks time to run on the
        // looper before the crash.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        // An uncaught exception on a fresh thread reaches the default uncaught-exception handler,
        // which the app's log manager registered. AppTestBase unregisters it after each test.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        // A crash is uploaded at once, with its message as Reason, and does not wait for the
        // five-minute timer.
        waitUntil("crash upload", 5000, () -> backend.requests("uploadAppLog").toString().contains("\"Type\":\"crash\""));
        assertTrue(backend.requests("uploadAppLog").toString().contains("\"Reason\":\"boom\""));
        List<JSONObject> uploads = backend.requests("uploadAppLog");
        // The newest upload holds the "later" entry, which was added while the timer upload was in
        // flight and so went with a later request.
        assertTrue(uploads.get(uploads.size() - 1).toString().contains("\"Type\":\"later\""));
        controller.pause().stop().destroy();
    }

    @Test
    public void serverEndedGameClosesScreenAndRefusedTokenShowsOffline() throws Exception {
        // Status 2 for game3 is set before opening, so the first status answer already says the
        // game is over.
        backend.setStatus("game3", 2);
        ActivityController<LiveCaptureActivity> ended = open("game3", "t1", "1", "basketball");
        waitUntil("screen closes", 5000, () -> ended.get().isFinishing());
        ended.pause().stop().destroy();

        // Token "other" does not match the backend's "t1", so the status request is refused.
        ActivityController<LiveCaptureActivity> refused = open("game4", "other", "1", "basketball");
        // The ProgressDialog may still be the latest dialog, so it is skipped before reading
        // dialog_content.
        waitUntil("offline dialog", 5000, () -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && dialogText(ShadowDialog.getLatestDialog()).startsWith("您的账号已在其他设备登陆"));
        refused.pause().stop().destroy();
    }
}
