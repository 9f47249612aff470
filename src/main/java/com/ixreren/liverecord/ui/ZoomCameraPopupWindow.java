/*
 * Popup panel with a vertical seek bar and two step buttons that set the zoom of an ILiveView
 * camera. The seek bar progress is the single zoom value: the buttons and vertical drags only move
 * the progress, and onProgressChanged forwards every change to the camera. The drag gesture
 * arrives through onTouch, so it works only when this object is set as a touch listener on some
 * view while the popup is showing.
 */
package com.ixreren.liverecord.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.util.DeviceUtil;
import com.ixreren.liverecord.util.FakeRWrapper;

public class ZoomCameraPopupWindow extends PopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    /**
     * Refreshed from the seek bar on each down event, so a drag uses the bar's current maximum.
     */
    private int maxZoom;
    private final Context context;
    private final ILiveView liveView;
    private final FakeRWrapper fakeR;
    private final int bigZoomId;
    private final int smallZoomId;
    private final int zoomSeekBarId;
    public final VerticalSeekBar zoomSeekBar;
    /**
     * Popup width in pixels, kept so showAsDropDown can centre the panel under its anchor.
     */
    private final int width;

    public ZoomCameraPopupWindow(Context context, ILiveView liveView) {
        super(context);
        this.context = context;
        this.liveView = liveView;
        fakeR = new FakeRWrapper(context);
        bigZoomId = fakeR.getId("btn_big");
        smallZoomId = fakeR.getId("btn_small");
        zoomSeekBarId = fakeR.getId("zoom_seekbar");
        View contentView = LayoutInflater.from(context).inflate(fakeR.getLayout("zoom_panel"), null);
        zoomSeekBar = contentView.findViewById(zoomSeekBarId);
        // Range and position are read from the camera once here, so the bar starts at the camera's
        // current zoom.
        zoomSeekBar.setMax(liveView.getCameraMaxZoom());
        zoomSeekBar.setProgress(liveView.getCameraZoom());
        zoomSeekBar.setOnSeekBarChangeListener(this);
        View bigZoomView = contentView.findViewById(bigZoomId);
        bigZoomView.setHapticFeedbackEnabled(false);
        bigZoomView.setSoundEffectsEnabled(false);
        bigZoomView.setOnClickListener(this);
        View smallZoomView = contentView.findViewById(smallZoomId);
        smallZoomView.setHapticFeedbackEnabled(false);
        smallZoomView.setSoundEffectsEnabled(false);
        smallZoomView.setOnClickListener(this);
        width = DeviceUtil.getPixelFromDip(40);
        setContentView(contentView);
        setWidth(width);
        setHeight(DeviceUtil.getPixelFromDip(204));
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        detector = new GestureDetector(context, mSimpleOnGestureListener);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        int zoom = zoomSeekBar.getProgress();
        int max = zoomSeekBar.getMax();
        // One step is a fifth of the range rounded up: a max of 30 gives 6 and a max of 32 gives
        // 7, so five presses always cover the whole range.
        int step = (max + 4) / 5;
        if (bigZoomId == viewId) {
            // At the limit nothing happens; otherwise the move is clamped so the last press lands
            // exactly on max, or on 0 for the other button.
            if (liveView == null || zoom == max)
                return;
            zoom += step;
            if (zoom <= max) {
                zoomSeekBar.setProgress(zoom);
            } else {
                zoomSeekBar.setProgress(max);
            }
        } else if (smallZoomId == viewId) {
            if (liveView == null || zoom == 0)
                return;
            zoom -= step;
            if (zoom >= 0) {
                zoomSeekBar.setProgress(zoom);
            } else {
                zoomSeekBar.setProgress(0);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (liveView != null) {
            // fromUser is passed on, so the camera call learns whether the change came from
            // touching the bar itself or from setProgress calls made by this class.
            liveView.setCameraZoom(progress, fromUser);
        }
        Log.d("zzh", "onProgressChanged:" + fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void showAsDropDown(View anchor) {
        // Offsets the popup by half the width difference to centre it: a 300 px anchor and a 120
        // px popup give an x offset of 90, and a narrower anchor gives a negative offset.
        int anchorWidth = anchor.getWidth();
        int xoff = anchorWidth - width;
        super.showAsDropDown(anchor, xoff / 2, 0);
    }

    private GestureDetector detector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events are ignored while the popup is hidden, so drags on the view do not change the
        // zoom then.
        return isShowing() && detector.onTouchEvent(event);
    }

    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        private boolean isVerticalMode;

        private MotionEvent down;
        private boolean isHorizontalMode;
        private int curZoom;

        @Override
        public boolean onDown(MotionEvent e) {
            // Each gesture starts with no direction chosen and takes a snapshot of the zoom, which
            // the scroll uses as its base.
            down = e;
            isHorizontalMode = false;
            isVerticalMode = false;
            maxZoom = zoomSeekBar.getMax();
            curZoom = zoomSeekBar.getProgress();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first dominant scroll direction decides the mode; only vertical scrolling changes the zoom
            if (!isVerticalMode && !isHorizontalMode) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    isHorizontalMode = true;
                } else {
                    isVerticalMode = true;
                }
            }

            // A camera without zoom has a max of 0, and there is nothing to drag.
            if (!isHorizontalMode && maxZoom > 0) {
                // Distance is measured from the down event, not per scroll step, so curZoom plus
                // changeSize gives an absolute position.
                float distance = e2.getY() - down.getY();
                // This is pixels per zoom step. A screen width of 1080 and a max of 30 give 18, so
                // a 90 px downward drag adds 5.
                int sensitivity = DeviceUtil.getScreenWidth(context) / maxZoom / 2;
                int changeSize = (int) (distance / sensitivity);
                int zoom = curZoom + changeSize;
                // Clamped to the bar's range, so a long drag stops at 0 or maxZoom.
                if (zoom < 0) {
                    zoom = 0;
                }
                if (zoom > maxZoom) {
                    zoom = maxZoom;
                }
                // Only the bar is moved here; the camera follows through the listener in
                // onProgressChanged.
                zoomSeekBar.setProgress(zoom);
            }
            // Returns true even for horizontal scrolls, reporting every scroll as consumed.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    };
}
