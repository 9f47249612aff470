/*
 * A button-like view that shows the push state with an icon, a label and a background.
 * updateStatus moves it between states and sets the look for each one. In Init it subscribes to a
 * TimerObservable whose ticks reach handleNewTime, which alternates the background between red and
 * translucent white so the button blinks. Every applied status change and detaching from the
 * window destroy that timer, so at most one timer is subscribed.
 */
package com.ixreren.liverecord.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreren.liverecord.util.FakeRWrapper;
import com.ixreren.liverecord.util.TimerObservable;
import com.ixreren.liverecord.util.TimerObserver;

public class PushControlView extends LinearLayout implements TimerObserver {
	protected ImageView imageview;
	protected TextView textView;

	protected int drawable_red;
	protected int drawable_yel;
	protected int drawable_white_a20;

	protected int ic_play;
	protected int ic_stop;
	private TimerObservable timer;
	/**
	 * Flips on each Init tick and starts false, so the first tick shows white and the second red.
	 */
	private boolean blinkRed = false;

	public enum BtnStatus {
		None, Init, Pushing, Gaming, RetryInit
	}

	protected BtnStatus status = BtnStatus.None;


	public PushControlView(Context context) {
		super(context);
		init();
	}

	public PushControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PushControlView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}


	protected FakeRWrapper fakeR;

	/**
	 * Inflates the layout into this view and caches drawable ids by name for updateStatus and
	 * handleNewTime.
	 */
	private void init() {
		fakeR = new FakeRWrapper(getContext());
		LayoutInflater.from(getContext()).inflate(fakeR.getLayout("control_view_layout"),this);
		imageview = findViewById(fakeR.getId("control_img"));
		textView = findViewById(fakeR.getId("control_text"));
		setSoundEffectsEnabled(false);
		setHapticFeedbackEnabled(false); // 震动
		drawable_red = fakeR.getDrawable("control_shape_red");
		drawable_yel = fakeR.getDrawable("control_shape_yel");
		drawable_white_a20 = fakeR.getDrawable("control_shape_white_a20");

		ic_play = fakeR.getDrawable("ic_play");
		ic_stop = fakeR.getDrawable("ic_stop");
	}

	public BtnStatus getStatus() {
		return status;
	}

	public void setControlImg(int res) {
		imageview.setImageResource(res);
	}

	public void setControlText(String text) {
		textView.setText(text);
	}

	public void setControlTextColor(int color) {
		textView.setTextColor(color);
	}

	/**
	 * Null and repeated statuses are ignored. A new status is stored even while the view is
	 * hidden, but its look is applied only when visible, so a hidden view keeps its old look until
	 * a later, different status arrives.
	 */
	public void updateStatus(BtnStatus _status) {
		if (_status == null) {
			Log.e("zzh", "push status == null");
			return;
		}
		if (status == _status) {
			Log.w("zzh", "push this.status == status:"+status);
			return;
		}
		status = _status;
		if (getVisibility() != View.VISIBLE)
			return;
		Log.d("ethan", "push status:" + _status);

		// Re-enabled for every state; only Gaming turns it off again.
		setEnabled(true);
		destroyTimer();
		switch (_status) {
		// Init sets no text here; the label, icon and blink all come from the timer ticks.
		case Init:
			// blink the button until the status changes
			timer = TimerObservable.newInstance();
			timer.registerObserver(this);
			timer.startToCount();
			break;
		case Pushing:
			setControlText("结束推流");
			setControlImg(ic_stop);
			setBackgroundResource(drawable_yel);
			break;
		case Gaming:
			setControlText("正在推流");
			setControlImg(ic_stop);
			setBackgroundResource(drawable_white_a20);
			setEnabled(false);
			break;
		case RetryInit:
			setControlText("重新推流");
			setControlImg(ic_play);
			setBackgroundResource(drawable_red);
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destroyTimer();
	}

	private void destroyTimer() {
		if (timer != null) {
			timer.destroyObservable();
			timer = null;
		}
	}

	@Override
	public void handleNewTime(long newTime) {
		// Ticks that arrive after the status has left Init change nothing.
		if (status == BtnStatus.Init) {
			setControlText("开始推流");
			setControlImg(ic_play);
			if (blinkRed)
				setBackgroundResource(drawable_red);
			else
				setBackgroundResource(drawable_white_a20);
			blinkRed = !blinkRed;
		}
	}
}
