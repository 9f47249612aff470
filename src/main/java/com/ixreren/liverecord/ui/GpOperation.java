/*
 * Receives the operation panel's user actions and warnings: back, settings, push and match taps
 * with their current state, score additions and corrections, and speed problems.
 */
package com.ixreren.liverecord.ui;

import android.view.View;

public interface GpOperation {

	void onBackClick();

	void onShowBitRateView();

	void onPushClick(View v, PushControlView.BtnStatus btnStatus);

	void onGameClick(View v, GameControlView.BtnStatus btnStatus);

	void onAddScore(int value, boolean isLeft);

	void onChangeScore(int value, boolean isLeft);

	void onSpeedFail();

	void onNeedReduce();
}
