/*
 * Swaps width and height wherever the base SeekBar sizes itself, then turns the canvas a quarter
 * turn so the bar is drawn upright. Touches are mapped to progress by hand from the y position.
 * Both setProgress and touch handling re-run onSizeChanged, so the thumb is placed again for the
 * rotated layout.
 */
package com.ixreren.liverecord.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and touched vertically: the top is max, the bottom 0.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing h and w swapped makes the base class lay its track out along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base class measures with the specs swapped, and the result is swapped back so the
        // view takes the tall size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees points the drawing x axis upward, and translating by -height
        // brings the track back into view, which puts progress 0 at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // the thumb moves with the progress only after a new size, since it is laid out rotated
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                if (height > 0) {
                    // Clamps the touch into the padded track, so a drag past either end gives 0 or
                    // max.
                    float y = Math.min(Math.max(event.getY() - getPaddingTop(), 0), height);
                    // Distance from the bottom scales to progress: with height 200, padding 0 and
                    // y 50, max 100 gives round(100*150/200) = 75.
                    int progress = Math.round(getMax() * (height - y) / height);
                    if (progress != getProgress()) {
                        // Calling super skips this class's own setProgress, which would run
                        // onSizeChanged a second time.
                        super.setProgress(progress);
                        onSizeChanged(getWidth(), getHeight(), 0, 0);
                    }
                }
                break;
            default:
                break;
        }
        // Returns true even for other actions, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }
}
