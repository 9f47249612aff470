package com.quavotor.gpgame;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.ui.LiveCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.GameBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CaptureScreenTest extends AppTestBase {
    private GameBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new GameBackend("t1");
        backend.useAsProxy();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void simpleBasketballLiveScoreScreenFetchesStatusAndInitsCamera() throws Exception {
        ActivityController<LiveCaptureActivity> controller = Robolectric.buildActivity(LiveCaptureActivity.class,
                captureIntent("game1", "t1", "1", "2", "basketball", "rtmp://127.0.0.1:1935/live/game1")).setup();
        LiveCaptureActivity activity = controller.get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitUntil("status fetched", 5000, () -> backend.requests("getGameStatus").size() >= 1
                && !ShadowDialog.getLatestDialog().isShowing());
        ILiveView liveView = ReflectionHelpers.getField(activity, "mSurfaceView");
        waitUntil("camera inited", 5000, liveView::isReady);
        assertEquals(ILiveView.LiveStatus.INITED, liveView.getStatus());

        assertEquals(3, ((LinearLayout) activity.findViewById(id("left_container"))).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(id("left_score_view")).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(id("game_ctrl")).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(id("cpu_usage")).getVisibility());
        controller.pause().stop().destroy();
    }
}
