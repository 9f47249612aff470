/*
 * Tests the capture screen's push path end to end against the local RtmpServer and GameBackend set
 * up by ServerTestBase. The first test pushes, stops, and reads the server's FLV recording back
 * through Flv.read, checking the order of the AVC header and the key frame, the rising timestamps
 * and the frame pace. Other tests cover refusals before connecting, connect retries that end in a
 * failure dialog, the stop dialog of a normal game, and a bitrate change that replaces the live
 * view. They also cover the low-speed fallback and reconnecting after a send failure. Where timers
 * gate the outcome, the tests use looper clock jumps and addDelay.
 */
package com.quavotor.gpgame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.core.VideoEncoder;
import com.ixreren.liverecord.ui.GameControlView;
import com.ixreren.liverecord.ui.VerticalSeekBar;
import com.ixreren.liverecord.ui.LiveCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import java.util.List;

import standin.GameBackend;
import standin.RtmpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushTest extends ServerTestBase {
    @Test
    public void pushButtonPushesCameraAndMicToTheServerUntilStopped() throws Exception {
        ActivityController<LiveCaptureActivity> controller = openPushing("game1", "1");
        ILiveView liveView = liveView(controller);
        // the live-score scoreboard reaches the overlay with the names LiveView fits to width 14
        VideoEncoder encoder = ReflectionHelpers.getField(liveView, "videoEncoder");
        // Before any change, the encoder holds the team names from the intent.
        assertEquals("Lakers", ReflectionHelpers.getField(encoder, "TEAM_param1"));
        assertEquals("Celtics", ReflectionHelpers.getField(encoder, "TEAM_param2"));
        // A 12-letter Latin name is cut to 9 characters and a 9-character Chinese name to 7.
        // TEAM_pSize2 is then 14.
        liveView.setTeamName("ABCDEFGHIJKL", "北京首钢篮球俱乐部");
        assertEquals("ABCDEFGHI", ReflectionHelpers.getField(encoder, "TEAM_param1"));
        assertEquals("北京首钢篮球俱", ReflectionHelpers.getField(encoder, "TEAM_param2"));
        assertEquals(14, (int) ReflectionHelpers.getField(encoder, "TEAM_pSize2"));
        // The sent-bytes counter is read once; after a real 1.5 s it must have grown.
        long sent = liveView.getUpDataSize();
        Thread.sleep(1500);
        waitUntil("more data sent", 5000, () -> liveView.getUpDataSize() > sent);

        controller.get().findViewById(id("push_ctrl")).performClick();
        clickInPopup("dialog_right_btn");
        waitUntil("closed", 5000, () -> liveView.getStatus() == ILiveView.LiveStatus.CLOSE);
        // The server is stopped before its recording is read.
        rtmpServer.stop();

        List<Flv.Tag> tags = Flv.read(rtmpServer.recording("game1"));
        Flv.Tag firstVideo = null, firstFrame = null;
        int audio = 0, video = 0, lastVideoTs = -1;
        for (Flv.Tag tag : tags) {
            // Type 9 is video and type 8 is audio. The first video tag and the second one are kept
            // to check their order.
            if (tag.type == 9) {
                video++;
                if (firstVideo == null) firstVideo = tag;
                else if (firstFrame == null) firstFrame = tag;
                assertTrue("video timestamps rise", tag.timestamp >= lastVideoTs);
                lastVideoTs = tag.timestamp;
            } else if (tag.type == 8) {
                audio++;
            }
        }
        // 0x17 means key frame (1) with codec 7, AVC. The second byte is the AVC packet type: 0 is
        // the sequence header and 1 is a coded frame.
        assertEquals("AVC sequence header", 0x17, firstVideo.body[0] & 0xFF);
        assertEquals(0, firstVideo.body[1]);
        assertEquals("key frame first", 0x17, firstFrame.body[0] & 0xFF);
        assertEquals(1, firstFrame.body[1]);
        assertTrue("video " + video + " audio " + audio, video > 5 && audio > 5);
        // At 20 fps frames are 50 ms apart; the check allows down to 40.
        assertTrue("20 fps", videoFrameGap(tags) > 40);
        controller.pause().stop().destroy();
    }

    /** The mean time between the video frames of a recording, in ms. */
    private static double videoFrameGap(List<Flv.Tag> tags) {
        int first = -1, last = -1, frames = 0;
        for (Flv.Tag tag : tags) {
            // Only coded frames (packet type 1) count, not the sequence header. Frames at 0, 50
            // and 100 ms give (100 - 0) / 2 = 50. With a single frame the division by zero gives
            // NaN, and the > 40 check then fails.
            if (tag.type == 9 && tag.body[1] == 1) {
                first = first < 0 ? tag.timestamp : first;
                last = tag.timestamp;
                frames++;
            }
        }
        return (last - first) / (double) (frames - 1);
    }

    private static String text(View root, String idName) {
        return ((TextView) root.findViewById(id(idName))).getText().toString();
    }

    @Test
    public void startPushRefusesABadUrlAndNoNetwork() throws Exception {
        // A URL with the http scheme is refused before any connection, and the live view stays
        // INITED.
        ActivityController<LiveCaptureActivity> bad = openReady("game1", "1", "http://127.0.0.1/live/game1");
        startPush(bad);
        assertEquals("请输入正确的推流地址", ShadowToast.getTextOfLatestToast());
        assertEquals(ILiveView.LiveStatus.INITED, liveView(bad).getStatus());
        bad.pause().stop().destroy();

        ActivityController<LiveCaptureActivity> controller = openReady("game1", "1", RtmpServer.URL + "game1");
        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, startPush is refused with a toast and the status stays INITED.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        startPush(controller);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertEquals(ILiveView.LiveStatus.INITED, liveView(controller).getStatus());
        controller.pause().stop().destroy();
    }

    @Test
    public void connectFailuresAreRetriedThenThePushFails() throws Exception {
        // Nothing listens on port 1 of localhost, so every connect fails. The retries take time,
        // hence the 15 s wait.
        ActivityController<LiveCaptureActivity> controller = openReady("game1", "1", "rtmp://127.0.0.1:1/live/game1");
        startPush(controller);
        waitUntil("push-fail dialog", 15000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id("dialog_btn")) != null);
        assertEquals("推流失败:-2，请重试", ((TextView) ShadowDialog.getLatestDialog().findViewById(id("dialog_content"))).getText().toString());
        assertEquals(ILiveView.LiveStatus.CLOSE, liveView(controller).getStatus());
        // After the failure, startPush on the same view is accepted again and returns true.
        assertTrue(liveView(controller).startPush("rtmp://127.0.0.1:1/live/game1", 20, 1024, 0, true));

        // a connect result that arrives after stopPush leaves the push closed
        liveView(controller).stopPush(ILiveView.StopReason.HIDE, "暂停");
        // The sleep gives the pending connect attempt time to report after stopPush; idling
        // delivers that report.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(ILiveView.LiveStatus.CLOSE, liveView(controller).getStatus());
        controller.pause().stop().destroy();
    }

    @Test
    public void normalGameStopShowsTimeAndDataThenCloses() throws Exception {
        ActivityController<LiveCaptureActivity> controller = openPushing("game2", "0");
        // One second of pushing makes the stop dialog show a non-zero duration and data size.
        Thread.sleep(1000);
        controller.get().findViewById(id("push_ctrl")).performClick();
        String content = text(latestPopup().getContentView(), "content");
        assertTrue(content, content.startsWith("推流时长: ") && !content.contains("0.00 B"));
        // For a normal game the stop dialog's right button reads "确定", and confirming it closes
        // the screen.
        assertEquals("确定", text(latestPopup().getContentView(), "dialog_right_btn"));
        clickInPopup("dialog_right_btn");
        waitUntil("screen closes", 5000, () -> controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void bitrateChangeRestartsCameraAndPushAndIsRemembered() throws Exception {
        ActivityController<LiveCaptureActivity> controller = openPushing("game3", "1");
        ILiveView first = liveView(controller);

        // zoom popup: + steps the camera up by a fifth of its range
        controller.get().findViewById(id("btn_zoom")).performClick();
        VerticalSeekBar seekBar = latestPopup().getContentView().findViewById(id("zoom_seekbar"));
        assertEquals(30, seekBar.getMax());
        clickInPopup("btn_big");
        // The zoom popup's + button moves one fifth of the range: 30 / 5 = 6.
        waitUntil("zoomed", 3000, () -> first.getCameraZoom() == 6);

        controller.get().findViewById(id("setting_parent")).performClick();
        View list = latestPopup().getContentView().findViewById(id("bitrate_parent"));
        ((android.view.ViewGroup) list).getChildAt(3).performClick();
        waitUntil("new camera pushing", 10000, () -> liveView(controller) != first
                && liveView(controller).getStatus() == ILiveView.LiveStatus.SENDING);
        Object camera = ReflectionHelpers.getField(liveView(controller), "liveCamera");
        assertEquals(960, (int) ReflectionHelpers.callInstanceMethod(camera, "getWidth"));
        assertEquals("540P(1M)", text(controller.get().getWindow().getDecorView(), "bitrate"));
        controller.pause().stop().destroy();

        ActivityController<LiveCaptureActivity> again = openReady("game3", "1", RtmpServer.URL + "game3");
        // A reopened screen for the same game shows the bitrate chosen before.
        assertEquals("540P(1M)", text(again.get().getWindow().getDecorView(), "bitrate"));
        again.get().findViewById(id("setting_parent")).performClick();
        // focus_btn in the settings popup asks the camera for autofocus.
        clickInPopup("focus_btn");
        android.hardware.Camera againCamera = ReflectionHelpers.getField(ReflectionHelpers.getField(liveView(again), "liveCamera"), "camera");
        assertTrue(Shadows.shadowOf(againCamera).hasRequestedAutoFocus());

        // a camera without zoom: a vertical drag over the zoom popup changes nothing
        android.hardware.Camera.Parameters parameters = againCamera.getParameters();
        // max-zoom 0 makes the camera report no zoom, so the 200 px vertical drag must leave zoom
        // at 0.
        parameters.set("max-zoom", "0");
        againCamera.setParameters(parameters);
        again.get().findViewById(id("btn_zoom")).performClick();
        long now = android.os.SystemClock.uptimeMillis();
        again.get().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        again.get().onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        assertEquals(0, liveView(again).getCameraZoom());
        again.pause().stop().destroy();
    }

    @Test
    public void lowUploadSpeedReducesBitrateThenStopsThePush() throws Exception {
        ActivityController<LiveCaptureActivity> controller = openPushing("game4", "1");
        ILiveView first = liveView(controller);
        // the start-game countdown measures the speed; too low, and not in a game: a lower bitrate
        GameControlView gameButton = controller.get().findViewById(id("game_ctrl"));
        // Ending the countdown runs the speed check. With the measured speed too low and no game
        // running, the push restarts at 540P(1M) on a new live view.
        for (int i = 0; i < 61; i++) {
            gameButton.handleNewTime(System.currentTimeMillis());
        }
        waitUntil("pushing at 540P", 10000, () -> liveView(controller) != first
                && liveView(controller).getStatus() == ILiveView.LiveStatus.SENDING);
        assertEquals("540P(1M)", text(controller.get().getWindow().getDecorView(), "bitrate"));

        // the sender stalls and 21 s of speed checks pass at once: nothing went out, the push stops (NET_LOW)
        for (int i = 0; i < 100; i++) {
            liveView(controller).addDelay();
        }
        Thread.sleep(600);
        for (int i = 0; i < 8 && liveView(controller).getStatus() != ILiveView.LiveStatus.CLOSE; i++) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        assertEquals(ILiveView.LiveStatus.CLOSE, liveView(controller).getStatus());
        // The push ends with error -1 in the fail dialog.
        assertEquals("推流失败:-1，请重试", ((TextView) ShadowDialog.getLatestDialog().findViewById(id("dialog_content"))).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSendFailureReconnectsAfterASecond() throws Exception {
        ActivityController<LiveCaptureActivity> controller = openPushing("game5", "1");
        // A CopyOnWriteArrayList lets the listener add statuses while waitUntil reads the list on
        // the main thread, with no ConcurrentModificationException.
        java.util.List<ILiveView.LiveStatus> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        liveView(controller).addLiveListener((view, status, info) -> seen.add(status));
        // the sender falls behind, so the audio queue fills and its producer waits
        for (int i = 0; i < 6; i++) {
            liveView(controller).addDelay();
        }
        Thread.sleep(2000);
        // Stopping the server breaks the send. A new server in a new folder takes the reconnect,
        // so its recording holds only the new connection.
        rtmpServer.stop();
        rtmpServer = new RtmpServer(folder.newFolder("rtmp2"));
        // Both conditions are needed: an ERROR must have been reported, and the view must be
        // SENDING again.
        waitUntil("sending again", 15000, () -> seen.contains(ILiveView.LiveStatus.ERROR)
                && liveView(controller).getStatus() == ILiveView.LiveStatus.SENDING);
        // the new connection's video runs at the real pace from its own start
        Thread.sleep(2000);
        rtmpServer.stop();
        // The new connection's frames must run at 20 fps; the > 40 ms check is the same as in the
        // first test.
        assertTrue("20 fps", videoFrameGap(Flv.read(rtmpServer.recording("game5"))) > 40);
        controller.pause().stop().destroy();
    }
}
