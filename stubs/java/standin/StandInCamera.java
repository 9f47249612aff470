/*
 * Unlike a real Camera, which calls back on the looper of the thread that opened it, frames arrive
 * on a separate daemon thread, and only the camera that last started preview is fed.
 */
package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device's camera (Robolectric is the host): a back camera with preview sizes
 * 1280x720, 960x540 and 640x480 in NV21, zoom 0-30, and while previewing a frame fed into the
 * preview callback 20 times a second. Each frame is a grey ramp that moves, so frames differ.
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    private static volatile StandInCamera previewing;
    private static Thread feeder;
    private boolean configured;
    private int frameNo;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (!configured) {
            configured = true;
            parameters.set("preview-size-values", "1280x720,960x540,640x480");
            parameters.set("preview-size", "1280x720");
            parameters.set("picture-size-values", "1280x720,960x540,640x480");
            parameters.set("preview-format-values", "yuv420sp");
            parameters.set("preview-fps-range-values", "(15000,30000),(25000,30000)");
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", "30");
            parameters.set("zoom", "0");
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        previewing = this;
        startFeeder();
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        stopFeeding();
    }

    @Implementation
    @Override
    protected void release() {
        stopFeeding();
        super.release();
    }

    /** Only this camera's frames stop: an older camera released late leaves the newer one fed. */
    private void stopFeeding() {
        synchronized (StandInCamera.class) {
            if (previewing == this) {
                previewing = null;
            }
        }
    }

    /** One NV21 frame of the current preview size. */
    private byte[] nextFrame() {
        Camera.Size size = getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        int shift = frameNo++ * 4;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (x + y + shift);
            }
        }
        for (int i = size.width * size.height; i < frame.length; i++) {
            frame[i] = (byte) (128 + (i & 0x1F));
        }
        return frame;
    }

    private static synchronized void startFeeder() {
        if (feeder != null) {
            return;
        }
        feeder = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    StandInCamera camera = previewing;
                    try {
                        if (camera != null && camera.isPreviewing()) {
                            camera.invokePreviewCallback(camera.nextFrame());
                        }
                        // The pause is a fixed 50 ms, so frames come 20 a second whatever fps
                        // range the app sets, unlike a real camera.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    } catch (RuntimeException e) {
                        // the camera was released between the check and the frame
                    }
                }
            }
        }, "stand-in camera");
        feeder.setDaemon(true);
        feeder.start();
    }
}
