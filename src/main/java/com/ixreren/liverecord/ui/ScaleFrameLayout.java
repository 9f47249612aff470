/*
 * A FrameLayout that can size itself from the screen width on a 640-pixel-wide design grid. A
 * positive width or height value becomes an exact size of screen width times value over 640, and a
 * value of zero or less passes the parent's spec through unchanged.
 */
package com.ixreren.liverecord.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

public class ScaleFrameLayout extends FrameLayout {
	private int widthon640 = -1;
	private int heighton960 = -1;
	private int exWidth=640;
	private int exHeight=960;

	public ScaleFrameLayout(Context context) {
		super(context);
		widthon640 = -1;
		heighton960 = -1;
	}

	public ScaleFrameLayout(Context context, int widthon640, int heighton960) {
		super(context);
		this.widthon640 = widthon640;
		this.heighton960 = heighton960;
	}

	public ScaleFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ScaleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * When inflated from XML it defaults to 640 by 480, which is full screen width and three
	 * quarters of that width as height.
	 */
	private void init(Context context, AttributeSet attrs) {
		widthon640 = 640;
		heighton960 = 480;
	}

	/**
	 * @param widthon640 <0 表示不用
	 */
	public void setWidthon640(int widthon640) {
		this.widthon640 = widthon640;
	}

	/**
	 * @param heighton960 <0 表示不用
	 */
	public void setHeighton960(int heighton960) {
		this.heighton960 = heighton960;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Height also scales by the screen width: on a 1080-pixel-wide screen, 640 gives 1080 wide
		// and 480 gives 1080 × 480 / 640 = 810 tall.
		super.onMeasure(
				widthon640 > 0 ? MeasureSpec.makeMeasureSpec(
						dm.widthPixels * widthon640 / exWidth,
						MeasureSpec.EXACTLY) : widthMeasureSpec,
				heighton960 > 0 ? MeasureSpec.makeMeasureSpec(
						dm.widthPixels * heighton960 /exWidth, MeasureSpec.EXACTLY)
						: heightMeasureSpec);
	}
}
