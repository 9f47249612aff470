/*
 * Callbacks to the capture screen: timer text, camera and push state, score updates, dialogs, game
 * start and stop from the server, and finishing the activity. An implementation is passed to
 * CtrlCenter through CtrlCenterFactory.
 */
package com.ixreren.liverecord.bll;

import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.ui.BitRateView;

public interface ILiveCaptureView {

    void onUpdateTime(String time);

    /**
     * 相机初始化完成，更新界面
     */
    void onInitedCamera(ILiveView liveView);

    /**
     * 服务端开始比赛
     */
    void gameStartFromSvr();

    /**
     * 服务端结束比赛
     */
    void gameStopFromSvr();

    void showBitRateWaitDialog();

    void hideBitRateWaitDialog();

    void hideLoadingDialog();

    void showLoadingDialog(String message);


    void showPushFailDialog(String message);

    void showCameraFailDialog();

    void finishActivity();

    void showOfflineDialog();

    void showMsgDialog(String s);

    void changeGameStatus(int status);

    void updateScore(int home, int guest);

    void changePushStatus(int status, boolean showWaiting);

    void onStopPush(int failCode);

    void showNotNetworkDialog();

    void showMicFailDialog();

    void changeCamera(ILiveView.LiveListener listener, BitRateView.BitRateData data);

    /**
     * Lets the control layer ask the screen for the current stream speed.
     */
    int getStreamSpeed();
}
