/*
 * Shows the match control button and drives its four visible states. updateStatus picks the
 * background, icon, text and enabled flag for each state. Entering Timing starts a TimerObservable
 * whose ticks arrive in handleNewTime. Each tick counts down on the button and samples the live
 * view's upload speed; at the end the view may ask the listener to lower the bit rate, then
 * switches itself to Ready. Each applied status change, and detaching from the window, stops the
 * timer and resets the counters.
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

import com.ixreren.liverecord.core.Constant;
import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.util.FakeRWrapper;
import com.ixreren.liverecord.util.TimerObservable;
import com.ixreren.liverecord.util.TimerObserver;

/**
 * 比赛状态view：开始 进入 结束
 *
 */
public class GameControlView extends LinearLayout implements
        TimerObserver {
	
	/**
	 * Ticks per countdown. secondsLeft counts down from this value, and destroyTimer resets it.
	 * Ticks 1 to 60 show "60" down to "1" and sample the speed. Tick 61 runs the quality check.
	 */
	private static final int SECOND_COUNT = 61;
	/**
	 * Goes down by one on each tick while in Timing and is reset only in destroyTimer.
	 */
	private int secondsLeft = SECOND_COUNT;
	/**
	 * Non-null only while a Timing countdown is running.
	 */
	private TimerObservable timer;

	private ILiveView liveView;

	private GameControlListener listener;

	/**
	 * Set on entering Timing and cleared after the end-of-countdown check, so the listener is
	 * asked at most once per countdown.
	 */
	private boolean needCheck;

	/**
	 * Required upload speed; it is multiplied by 1024 before being compared with the byte value
	 * from getUpSpeed.
	 */
	private int needSpeedKb = Constant.bitRateSTs[1].needSpeed;

	/**
	 * Ticks in the current countdown whose upload speed fell below the threshold in handleNewTime.
	 */
	private int lowCount = 0;

	protected FakeRWrapper fakeR;

    public enum BtnStatus {
        None, Init, Timing, Ready, Gaming;
    }

    protected ImageView imageview;
	protected TextView textView;
	protected BtnStatus status = BtnStatus.None;

	protected int drawable_red;
	protected int drawable_yel;
	protected int drawable_white_a20;
	private int drawable_green;
	protected int ic_play;
	protected int ic_stop;

	public GameControlView(Context context) {
		super(context);
		init();
	}

	public GameControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GameControlView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		fakeR = new FakeRWrapper(getContext());
		LayoutInflater.from(getContext()).inflate(fakeR.getLayout("control_view_layout"), this);
		imageview = findViewById(fakeR.getId("control_img"));
		textView = findViewById(fakeR.getId("control_text"));
		// button不要点击声音，不要长按震动
		setSoundEffectsEnabled(false);
		setHapticFeedbackEnabled(false);

		drawable_red = fakeR.getDrawable("control_shape_red");
		drawable_yel = fakeR.getDrawable("control_shape_yel");
		drawable_white_a20 = fakeR.getDrawable("control_shape_white_a20");
		ic_play = fakeR.getDrawable("ic_play");
		ic_stop = fakeR.getDrawable("ic_stop");
		drawable_green = fakeR.getDrawable("control_shape_green");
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
	 * 状态 切换
	 * 
	 */
	public void updateStatus(BtnStatus status) {
        if (status == null) {
			Log.e("zzh", "game status == null");
        } else if (this.status == status) {
			Log.w("zzh", "game this.status == status:" + status);
        } else {
			// The new status is stored even when the view is not visible. In that case the look
			// and the timer stay as they were, and a later call with the same status is dropped by
			// the check above.
			this.status = status;
			if (getVisibility() != View.VISIBLE) {
				return;
			}
			Log.d("ethan", "game status:" + status);
			// Re-enabled first; Init and Timing disable it again below.
			setEnabled(true);
			// Stops any countdown left from an earlier Timing and resets secondsLeft and lowCount,
			// so each Timing starts from a full count.
			destroyTimer();

			switch (status) {
			case Init:
				setBackgroundResource(drawable_white_a20);
				setControlImg(ic_play);
				setControlText("开始比赛");
				setEnabled(false);
				break;

			// No text is set here; the first tick writes the count.
			case Timing:
				setBackgroundResource(drawable_green);
				setControlImg(ic_play);
				setEnabled(false);
				needCheck = true;
                timer = TimerObservable.newInstance();
				// 开启定时器
				timer.registerObserver(this);
				timer.startToCount();
				break;
			case Ready:
				setBackgroundResource(drawable_red);
				setControlImg(ic_play);
				setControlText("开始比赛");
				break;
			case Gaming:
				setBackgroundResource(drawable_yel);
				setControlImg(ic_stop);
				setControlText("结束比赛");
				break;

			default:
				break;
			}
        }
	}
	
	public void setLiveView(ILiveView liveView) {
		this.liveView = liveView;
	}
	
	public void setNeedSpeed(int needSpeed) {
		this.needSpeedKb = needSpeed;
	}
	
	public void setListener(GameControlListener listener) {
		this.listener = listener;
	}

	/**
	 * 倒计时
	 * 
	 */
	@Override
	public void handleNewTime(long leftMillisUntilFinished) {
		if (status == BtnStatus.Timing) {
			// Tick n leaves secondsLeft at 61 - n: ticks 1 to 60 show 60 down to 1, and tick 61
			// reaches 0.
			secondsLeft--;
			if (secondsLeft > 0) {
				// 显示倒计时，并统计上行速度不足的次数
				setControlText(secondsLeft + "秒开始");
				long currentSpeedByte = 0;
				if (liveView != null) {
					currentSpeedByte = liveView.getUpSpeed();
                }
				// Low means under 60% of needSpeedKb * 1024 bytes. With needSpeedKb 500 the right
				// side is 3,072,000, so any speed below 307,200 counts. With no liveView the speed
				// stays 0 and counts as low whenever needSpeedKb is positive.
				if ((10 * currentSpeedByte) < (needSpeedKb * 1024 * 6)) {
					lowCount++;
				}
			} else {
				// 时间到了，需要进行弹框检测
				if ((lowCount * 2) > SECOND_COUNT && listener != null && needCheck) {
					listener.onNeedReduce();
				}
				needCheck = false;
				// Switching to Ready also destroys the timer through updateStatus, which ends the
				// ticks.
				updateStatus(BtnStatus.Ready);
			}
		}
	}

	interface GameControlListener {
		void onNeedReduce();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer so ticks no longer reach a detached view.
		destroyTimer();
	}
	
	private void destroyTimer() {
		if (timer != null) {
			timer.destroyObservable();
			timer = null;
		}
		lowCount = 0;
		secondsLeft = SECOND_COUNT;
	}

}
