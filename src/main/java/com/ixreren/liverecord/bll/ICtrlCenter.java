/*
 * Declares what a control center offers: push start, pause, resume and stop; game start and stop;
 * score and bit-rate changes; and queries for push time, data total and stream speed.
 * CtrlCenterFactory returns a CtrlCenter as this type, and GameLogHelper polls isPush and
 * getStreamSpeed.
 */
package com.ixreren.liverecord.bll;

import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.ui.BitRateView;

public interface ICtrlCenter {

    void startPush(ILiveView liveView);

    void pause();

    boolean resume();

    void stopPush(ILiveView.StopReason reason, String errorMsg);

    void startGame();

    void stopGame();

    BitRateView.BitRateData getBitRate();

    boolean isGaming();

    void autoFocus();

    void release();

    void changeScore(int newScore, boolean isHome);

    /**
     * 加分
     */
    void addScore(int type, boolean isHome);

    void reduceBitRate(BitRateView.BitRateData reduce);

    /**
     * 电池电量过低处理方式
     */
    void batteryLow();

    /**
     * 主队得分
     */
    int homeTeamScore();

    /**
     * 客队得分
     */
    int guestTeamScore();

    void changeBitRate(BitRateView.BitRateData data);

    long getPushTotalTime();

    long getTotalData();

    boolean isPush();

    int getStreamSpeed();
}
