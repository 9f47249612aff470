package com.quavotor.gpgame;

import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.ui.LiveCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.GameBackend;
import standin.RtmpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameBackend backend;
    private RtmpServer rtmpServer;

    @Before
    public void startServers() throws Exception {
        backend = new GameBackend("t1");
        backend.useAsProxy();
        rtmpServer = new RtmpServer(folder.newFolder("rtmp"));
    }

    @After
    public void stopServers() throws Exception {
        backend.stop();
        rtmpServer.stop();
    }

    private ActivityController<LiveCaptureActivity> openReady(String gameModel, String pushUrl) throws Exception {
        ActivityController<LiveCaptureActivity> controller = Robolectric.buildActivity(LiveCaptureActivity.class,
                captureIntent("game1", "t1", gameModel, "2", "basketball", pushUrl)).setup();
        waitUntil("camera inited", 5000, () -> liveView(controller).isReady());
        return controller;
    }

    static ILiveView liveView(ActivityController<LiveCaptureActivity> controller) {
        return ReflectionHelpers.getField(controller.get(), "mSurfaceView");
    }

    @Test
    public void pushButtonPushesCameraAndMicToTheServerUntilStopped() throws Exception {
        ActivityController<LiveCaptureActivity> controller = openReady("1", RtmpServer.URL + "game1");
        ILiveView liveView = liveView(controller);
        controller.get().findViewById(id("push_ctrl")).performClick();
        clickInPopup("dialog_right_btn");
        waitUntil("sending", 10000, () -> liveView.getStatus() == ILiveView.LiveStatus.SENDING);
        long sent = liveView.getUpDataSize();
        Thread.sleep(1500);
        waitUntil("more data sent", 5000, () -> liveView.getUpDataSize() > sent);

        controller.get().findViewById(id("push_ctrl")).performClick();
        clickInPopup("dialog_right_btn");
        waitUntil("closed", 5000, () -> liveView.getStatus() == ILiveView.LiveStatus.CLOSE);
        rtmpServer.stop();

        List<Flv.Tag> tags = Flv.read(rtmpServer.recording("game1"));
        Flv.Tag firstVideo = null, firstFrame = null;
        int audio = 0, video = 0, lastVideoTs = -1;
        for (Flv.Tag tag : tags) {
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
        assertEquals("AVC sequence header", 0x17, firstVideo.body[0] & 0xFF);
        assertEquals(0, firstVideo.body[1]);
        assertEquals("key frame first", 0x17, firstFrame.body[0] & 0xFF);
        assertEquals(1, firstFrame.body[1]);
        assertTrue("video " + video + " audio " + audio, video > 5 && audio > 5);
        controller.pause().stop().destroy();
    }
}
