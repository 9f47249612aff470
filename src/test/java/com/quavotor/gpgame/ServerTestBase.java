/*
 * Gives each live-capture test its own game backend and RTMP server, started before and stopped
 * after every test, plus helpers that take LiveCaptureActivity from opening to pushing.
 * openPushing chains openReady and startPush and then waits for SENDING, so a test that calls it
 * can check the backend's recorded requests or the server's recording straight away.
 */
package com.quavotor.gpgame;

import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.ui.LiveCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.GameBackend;
import standin.RtmpServer;

/** With the game backend stand-in (accepting token t1) and the RTMP server running. */
public abstract class ServerTestBase extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    GameBackend backend;
    RtmpServer rtmpServer;

    @Before
    public void startServers() throws Exception {
        backend = new GameBackend("t1");
        backend.useAsProxy();
        // The server records under the rule's temporary folder, which JUnit deletes after each
        // test, so no recording carries over into the next one.
        rtmpServer = new RtmpServer(folder.newFolder("rtmp"));
    }

    @After
    public void stopServers() throws Exception {
        // Stopping the backend also clears the proxy properties that useAsProxy set.
        backend.stop();
        rtmpServer.stop();
    }

    static ILiveView liveView(ActivityController<LiveCaptureActivity> controller) {
        return ReflectionHelpers.getField(controller.get(), "mSurfaceView");
    }

    /** A basketball live-score capture screen whose camera is ready. */
    static ActivityController<LiveCaptureActivity> openReady(String gameId, String gameModel, String pushUrl) throws Exception {
        // The token "t1" is the one the backend accepts, so the screen's requests get code 0 and
        // not 799.
        ActivityController<LiveCaptureActivity> controller = Robolectric.buildActivity(LiveCaptureActivity.class,
                captureIntent(gameId, "t1", gameModel, "2", "basketball", pushUrl)).setup();
        waitUntil("camera inited", 5000, () -> liveView(controller).isReady());
        return controller;
    }

    /** The push button and its confirm dialog. */
    static void startPush(ActivityController<LiveCaptureActivity> controller) {
        controller.get().findViewById(id("push_ctrl")).performClick();
        clickInPopup("dialog_right_btn");
    }

    /** A ready screen pushing to the RTMP server as stream gameId. */
    static ActivityController<LiveCaptureActivity> openPushing(String gameId, String gameModel) throws Exception {
        // The push URL ends in gameId, so the server records this stream to
        // rtmpServer.recording(gameId).
        ActivityController<LiveCaptureActivity> controller = openReady(gameId, gameModel, RtmpServer.URL + gameId);
        startPush(controller);
        waitUntil("sending", 10000, () -> liveView(controller).getStatus() == ILiveView.LiveStatus.SENDING);
        return controller;
    }
}
