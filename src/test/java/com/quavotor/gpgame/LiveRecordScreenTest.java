/*
 * Drives the plain push screen, LiveRecordActivity, against a local RtmpServer that records into a
 * temporary folder made new for each test. The one test walks the screen in order. It waits for
 * settings to unlock, picks 540p and a 512K bitrate, pushes, and then presses the capture,
 * overlay, event, delay, focus and zoom controls. It stops the push and exits, confirming each
 * with the positive button of the latest AlertDialog.
 */
package com.quavotor.gpgame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.ui.LiveApplication;
import com.ixreren.liverecord.ui.LiveRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.RtmpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The plain push screen. */
public class LiveRecordScreenTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private RtmpServer rtmpServer;

    @Before
    public void startServer() throws Exception {
        // The server's recordings go under a folder named "rtmp" inside this test's temporary
        // folder.
        rtmpServer = new RtmpServer(folder.newFolder("rtmp"));
    }

    @After
    public void stopServer() throws Exception {
        rtmpServer.stop();
    }

    private static ILiveView liveView(LiveRecordActivity activity) {
        // Reads the private mSurfaceView field, so the test breaks if that field is renamed.
        return ReflectionHelpers.getField(activity, "mSurfaceView");
    }

    private static Object camera(LiveRecordActivity activity) {
        // liveCamera is a field of the live view, not of the activity.
        return ReflectionHelpers.getField(liveView(activity), "liveCamera");
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushesWithChosenSettingsAndEveryButtonActs() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRecordActivity.class)
                .putExtra("pushUrl", RtmpServer.URL + "manual");
        ActivityController<LiveRecordActivity> controller = Robolectric.buildActivity(LiveRecordActivity.class, intent).setup();
        LiveRecordActivity activity = controller.get();
        // The pushUrl extra is shown in the URL box.
        assertEquals(RtmpServer.URL + "manual", ((EditText) activity.findViewById(id("urlet"))).getText().toString());
        Button push = activity.findViewById(id("btn_push"));

        RadioButton rb540 = activity.findViewById(id("rb_540p"));
        // The 540p option stays disabled until the screen enables its settings, so it is clicked
        // only after that.
        waitUntil("settings unlocked", 5000, rb540::isEnabled);
        rb540.performClick();
        // Choosing 540p reopens the camera at width 960, the 960 × 540 preview, and the push
        // button is enabled again.
        waitUntil("camera at 540p", 5000, () -> push.isEnabled()
                && (int) ReflectionHelpers.callInstanceMethod(camera(activity), "getWidth") == 960);
        ((RadioButton) activity.findViewById(id("rb_512K"))).setChecked(true);
        ((EditText) activity.findViewById(id("vr"))).setText("10");
        push.performClick();
        waitUntil("sending", 10000, () -> liveView(activity).getStatus() == ILiveView.LiveStatus.SENDING);
        // The video encoder's bitrate equals the 512 of the chosen rb_512K option.
        assertEquals(512, (int) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(liveView(activity), "videoEncoder"), "getBitRate"));

        activity.findViewById(id("btn_catch")).performClick();
        File catchDir = new File(LiveApplication.getInstance().getFilesDir(), "catch");
        // One capture writes exactly one file into the catch folder under the app's files dir.
        waitUntil("picture saved", 5000, () -> catchDir.list() != null && catchDir.list().length == 1);

        activity.findViewById(id("btn_show_board")).performClick();
        assertEquals("显示贴片成功", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(id("et_event"))).setText("进球");
        activity.findViewById(id("btn_send_event")).performClick();
        assertEquals("显示事件:进球 成功", ShadowToast.getTextOfLatestToast());
        activity.findViewById(id("btn_delay_100")).performClick();
        // The toast text is compared exactly, so a change to the delay message breaks this assert.
        assertEquals("延时500毫秒", ShadowToast.getTextOfLatestToast());

        Camera camera = ReflectionHelpers.getField(camera(activity), "camera");
        activity.findViewById(id("btn_auto")).performClick();
        assertTrue(Shadows.shadowOf(camera).hasRequestedAutoFocus());
        ((Switch) activity.findViewById(id("focusBtn"))).setChecked(true);
        assertTrue((boolean) ReflectionHelpers.getField(liveView(activity), "isOpenFocusOnTouch"));
        // a tap at the preview's centre focuses there, wherever the preview sits on the screen
        Camera.Parameters parameters = camera.getParameters();
        // Allowing one focus area lets the tap set a focus area in the camera parameters.
        parameters.set("max-num-focus-areas", "1");
        camera.setParameters(parameters);
        View preview = (View) liveView(activity);
        // The tap is built 300 px low and then shifted up by 300. This checks that the focus area
        // follows the event's final location at the preview centre.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, preview.getHeight() / 2f + 300, 0);
        tap.offsetLocation(0, -300);
        preview.dispatchTouchEvent(tap);
        // Android camera focus areas use coordinates from -1000 to 1000, so a tap at the centre
        // gives an area around 0, here 300 each way.
        assertEquals(new Rect(-300, -300, 300, 300), camera.getParameters().getFocusAreas().get(0).rect);
        SeekBar zoom = activity.findViewById(id("seekbar_zoom"));
        assertEquals(30, zoom.getMax());
        // Calls the SeekBar's internal setter with fromUser true, so the listener treats it as a
        // user drag; 12 of a max of 30 becomes camera zoom 12.
        ReflectionHelpers.callInstanceMethod(zoom, "setProgressInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 12),
                ReflectionHelpers.ClassParameter.from(boolean.class, true),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        assertEquals(12, liveView(activity).getCameraZoom());

        // Pressing push while sending asks first. Once confirmed, the status goes to CLOSE and the
        // button's label returns to its start text.
        push.performClick();
        confirm();
        waitUntil("closed", 5000, () -> liveView(activity).getStatus() == ILiveView.LiveStatus.CLOSE);
        assertEquals("开始推流", push.getText().toString());

        activity.findViewById(id("btn_exit")).performClick();
        confirm();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
