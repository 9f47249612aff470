/*
 * Unlike Android, which reports the surface's real size, surfaceChanged here gives at least
 * 1280x720, so a view that has not been laid out (0x0) still gets a 1280x720 surface.
 */
package standin;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The Android system's part of a SurfaceView: once the view is attached its surface is created
 * and sized (surfaceCreated, surfaceChanged on the main looper), and destroyed when it is
 * detached.
 */
@Implements(SurfaceView.class)
public class StandInSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView realView;

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SurfaceHolder holder = getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : callbacks()) {
                    callback.surfaceCreated(holder);
                }
                for (SurfaceHolder.Callback callback : callbacks()) {
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888,
                            Math.max(realView.getWidth(), 1280), Math.max(realView.getHeight(), 720));
                }
            }
        });
    }

    @Implementation
    protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback callback : callbacks()) {
            callback.surfaceDestroyed(getFakeSurfaceHolder());
        }
        reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
    }

    private List<SurfaceHolder.Callback> callbacks() {
        return new ArrayList<>(getFakeSurfaceHolder().getCallbacks());
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
