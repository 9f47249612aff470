/*
 * Runs the screen that captures camera video and pushes it as a live stream for a game, with
 * optional score keeping and game start and stop controls. onCreate reads a Param from the
 * launching intent, builds an ICtrlCenter from it through the factory, and wires the operation
 * view's callbacks so clicks become confirmation dialogs or control-center calls. The control
 * center reports back through the ILiveCaptureView methods below, such as changeCamera,
 * changePushStatus and changeGameStatus, which set the state of the push and game buttons.
 * Lifecycle calls are paired: onStart refreshes the UI and resumes the control center, onStop
 * pauses it, onDestroy releases it, and the battery receiver is registered in onResume and
 * unregistered in onPause.
 */
package com.ixreren.liverecord.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixreren.liverecord.bll.CtrlCenterFactory;
import com.ixreren.liverecord.bll.ICtrlCenter;
import com.ixreren.liverecord.bll.ILiveCaptureView;
import com.ixreren.liverecord.bll.SvrApi;
import com.ixreren.liverecord.cordova.FakeR;
import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.core.LiveView;
import com.ixreren.liverecord.module.Param;
import com.ixreren.liverecord.network.util.UrlUtil;
import com.ixreren.liverecord.util.CommonUtil;
import com.ixreren.liverecord.util.CpuTracker;
import com.ixreren.liverecord.util.DialogUtil;
import com.ixreren.liverecord.util.NetworkUtils;

/**
 * 开启直播的页面
 * <p>
 * Activity将对话框显示的逻辑、推流的逻辑交给ICtrlCenter处理
 */
public class LiveCaptureActivity extends BaseActivity implements ILiveCaptureView {

    /**
     * Filled from the intent in onCreate; isSimple and isLiveScore decide which controls are shown
     * and how the end buttons behave.
     */
    private Param param = new Param();

    /**
     * Holds the progress dialog from the most recent showLoadingDialog; hideLoadingDialog
     * dismisses it and clears the reference.
     */
    private ProgressDialog dialog;
    private FrameLayout content;
    /**
     * Assigned only in changeCamera, then read by push clicks, onInitedCamera and the start-push
     * dialog.
     */
    private ILiveView mSurfaceView;
    /**
     * Created in onCreate before the layout is set, and set to null in onDestroy after release.
     */
    private ICtrlCenter ctrlCenter;

    /**
     * 资源
     */
    private FakeR fakeR;

    private GpOperationView gpOperationView;
    private BitRateView bitRatePopWindow;

    /**
     * Turns operation-view events into confirmation dialogs or control-center calls.
     */
    private GpOperation gpOperation = new GpOperation() {
        @Override
        public void onPushClick(View view, PushControlView.BtnStatus btnStatus) {
            // Push clicks are ignored with a toast until the live view reports that it is ready.
            if (!mSurfaceView.isReady()) {
                Toast.makeText(LiveCaptureActivity.this, "直播还没有准备好", Toast.LENGTH_SHORT).show();
                return;
            }
            // Init and RetryInit both offer to start pushing, and Pushing offers to stop. In the
            // Gaming state the push button does nothing, because the game button handles ending.
            switch (btnStatus) {
                case Init:
                case RetryInit:
                    showStartPushDialog();//准备好了，开始推流
                    break;
                case Pushing:
                    if (ctrlCenter.isPush()) {
                        //点击结束后分开处理，简单比赛询问关闭推流，否则显示统计面板
                        if (param.isSimple()) {
                            showStopPushDialog();
                        } else {
                            // Running totals from the control center are passed to the end dialog,
                            // which shows them as statistics.
                            long size = ctrlCenter.getTotalData();
                            long time = ctrlCenter.getPushTotalTime();
                            showEndPushDialog(time, size);
                        }
                    } else {
                        Log.e("LiveCapture", "没有在推流，不应该有结束推流动作");
                    }
                    break;
                case Gaming:
                    break;
            }
        }

        @Override
        public void onGameClick(View view, GameControlView.BtnStatus btnStatus) {
            switch (btnStatus) {
                // Ready asks to start the game and Gaming asks to end it. Timing, used while the
                // pre-game countdown runs, ignores clicks.
                case Ready:
                    showStartGameDialog();//准备好了，开始比赛
                    break;
                case Gaming:
                    long size = ctrlCenter.getTotalData();
                    long time = ctrlCenter.getPushTotalTime();
                    showEndGameDialog(time, size);/* 询问结束比赛 */
                    break;
                case Timing:
                    break;
            }
        }

        @Override
        public void onAddScore(int addNum, boolean isHomeTeam) {
            ctrlCenter.addScore(addNum, isHomeTeam);
        }

        @Override
        public void onChangeScore(int deltaNum, boolean isHomeTeam) {
            ctrlCenter.changeScore(deltaNum, isHomeTeam);
        }

        @Override
        public void onShowBitRateView() {
            bitRatePopWindow.show(ctrlCenter.getBitRate());
        }

        @Override
        public void onSpeedFail() {
            ctrlCenter.stopPush(ILiveView.StopReason.NET_LOW, "网速过低");
        }

        // Steps the bitrate down one level. Nothing happens during a game, when no bitrate is set,
        // or when next() returns null because the lowest level is already reached. The title and
        // game views are updated before the control center switches.
        @Override
        public void onNeedReduce() {
            if (ctrlCenter.isGaming()) { // 比赛中码率不能降低
                return;
            }
            BitRateView.BitRateData dataNow = ctrlCenter.getBitRate();
            if (dataNow != null) {
                BitRateView.BitRateData nextData = dataNow.next();
                if (nextData != null) {
                    gpOperationView.titleView.setNeedSpeed(nextData.needSpeed);
                    gpOperationView.titleView.setBitRateText(nextData.show);
                    gpOperationView.gameControlView.setNeedSpeed(nextData.needSpeed);

                    ctrlCenter.reduceBitRate(nextData);
                }
            }
        }

        @Override
        public void onBackClick() {
            showCloseDialog();
        }
    };
    private BroadcastReceiver batteryLevelRcvr;
    private IntentFilter batteryLevelFilter;
    /**
     * Coarse battery bucket set by the battery receiver: 1 to 6 from high to low charge (1 also
     * when the level is unknown), and 7 while charging or full.
     */
    private int battery_level = 1;
    /**
     * Non-null only in the dev environment, where CPU usage is displayed.
     */
    private CpuTracker cpuTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtil.showStatusBar(LiveCaptureActivity.this);
        // Window features must be requested before setContentView adds content, so this line has
        // to stay above the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        param.fromIntent(getIntent());
        fakeR = new FakeR(this);

        // The control center receives this activity as its ILiveCaptureView and drives the UI
        // through it.
        ctrlCenter = CtrlCenterFactory.newCtrlCenter(param, this);
        setContentView(fakeR.getId("layout", "act_capture"));
        content = findViewById(fakeR.getId("id", "content"));

        // Score views are shown for live-score games, and the separate game button only for simple
        // games.
        boolean showScoreViews = param.isLiveScore();
        boolean showGameBtn = param.isSimple();
        ViewGroup controllViewParent = findViewById(fakeR.getId("id", "controll_view_parent"));

        bitRatePopWindow = new BitRateView(this);
        // When the user picks a bitrate in the popup, the displayed bitrate and needed speed are
        // updated first, then the control center switches to the new setting.
        bitRatePopWindow.setCallback(new BitRateView.CallBack() {
            @Override
            public void OnClick(BitRateView.BitRateData data) {
                gpOperationView.titleView.setNeedSpeed(data.needSpeed);
                gpOperationView.titleView.setBitRateText(data.show);
                gpOperationView.gameControlView.setNeedSpeed(data.needSpeed);

                ctrlCenter.changeBitRate(data);
            }

            @Override
            public void onAutoFocusBtnClick() {
                ctrlCenter.autoFocus();
            }
        });

        gpOperationView = new GpOperationView(this, controllViewParent, param.sportType, showScoreViews, showGameBtn);
        gpOperationView.setGpOperation(gpOperation);
        gpOperationView.setTeamName(param.homeTeamName, param.guestTeamName);
        // Scoring stays disabled until changeGameStatus or gameStartFromSvr reports a running
        // game.
        gpOperationView.setScoreCardViewEnable(false);
        gpOperationView.setScoreViewEnable(false);

        // 开发环境下显示CPU占用
        if (".dev".equalsIgnoreCase(UrlUtil.env)) {
            gpOperationView.cpuUsageView.setVisibility(View.VISIBLE);
            cpuTracker = CpuTracker.getCpuTracker();
            cpuTracker.setNotify(new CpuTracker.Notify() {
                @Override
                public void notify(String val) {
                    gpOperationView.cpuUsageView.setText("cpu:" + val);
                }
            });
            cpuTracker.startTrack();
        }
    }

    @Override
    public void changeGameStatus(int gameStatus) {
        // Maps a server game status onto the title text, the scoring views and both buttons.
        gpOperationView.titleView.setStatusText(gameStatus);
        switch (gameStatus) {
            case SvrApi.GAME_STATUS_0_NOT_START://准备状态
                //计分面板也不用了
                gpOperationView.setScoreCardViewEnable(false);
                gpOperationView.setScoreViewEnable(false);
                gpOperationView.pushControlView.updateStatus(PushControlView.BtnStatus.Init);
                gpOperationView.gameControlView.updateStatus(GameControlView.BtnStatus.Init);
                break;
            // Running and paused games are treated the same: scoring is enabled, the push button
            // offers a restart and the game button offers to end.
            case SvrApi.GAME_STATUS_1_ONLINE://进行中
            case SvrApi.GAME_STATUS_4_ONLINE_WITH_BUG://暂停
                //显示计分板
                gpOperationView.setScoreCardViewEnable(true);
                gpOperationView.setScoreViewEnable(true);
                gpOperationView.pushControlView.updateStatus(PushControlView.BtnStatus.RetryInit);
                gpOperationView.gameControlView.updateStatus(GameControlView.BtnStatus.Gaming);
                break;
            // For a finished game only scoring is disabled and a toast is shown; the button states
            // are left as they were.
            case SvrApi.GAME_STATUS_2_END_NO_VIDEO://完结
            case SvrApi.GAME_STATUS_3_END_VIDEO://终止
                //计分字面板不可用，滚动也是不可用的
                gpOperationView.setScoreCardViewEnable(false);
                gpOperationView.setScoreViewEnable(false);
                CommonUtil.showToast("比赛已结束");
                break;
            default:
                break;
        }
    }

    /**
     * 打开了摄像头以后
     */
    @Override
    public void changeCamera(ILiveView.LiveListener liveListener, BitRateView.BitRateData selectedBitRate) {

        // Each call builds a fresh LiveView on the application context, sized to the selected
        // bitrate's width and height. removeAllViews below drops any earlier view, so only one
        // preview is ever in the container.
        mSurfaceView = new LiveView(getApplicationContext());
        mSurfaceView.addLiveListener(liveListener);
        mSurfaceView.setVideoInfo(selectedBitRate.w, selectedBitRate.h);
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.setVisibility(View.VISIBLE);

        content.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        content.addView(mSurfaceView, lp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Syncs scores and the bitrate display from the control center before resuming it, so the
        // UI matches its state after the activity returns from the background.
        gpOperationView.setTeamScore(ctrlCenter.homeTeamScore(), ctrlCenter.guestTeamScore());
        BitRateView.BitRateData bitRateData = ctrlCenter.getBitRate();
        gpOperationView.titleView.setBitRateText(bitRateData.show);
        gpOperationView.titleView.setNeedSpeed(bitRateData.needSpeed);
        gpOperationView.gameControlView.setNeedSpeed(bitRateData.needSpeed);
        // Marks the current bitrate position as selected in the popup.
        bitRatePopWindow.setSelect(bitRateData.pos);
        ctrlCenter.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network is checked on every resume; if it is down, the dialog shown closes the
        // activity when dismissed.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNotNetworkDialog();
        }
        // A new receiver is registered on each resume and removed in onPause, so at most one is
        // active. Because the battery-changed broadcast is sticky, the current state arrives right
        // after registering.
        monitorBatteryState();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The receiver is null only if onResume has not run yet.
        if (batteryLevelRcvr != null) {
            unregisterReceiver(batteryLevelRcvr);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches ctrlCenter.resume() in onStart.
        ctrlCenter.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release runs before the reference is cleared; the CPU tracker, present only in dev, is
        // stopped too.
        ctrlCenter.release();
        ctrlCenter = null;
        if (cpuTracker != null) {
            cpuTracker.stopTrack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves the screen directly: it opens the exit confirmation and consumes the
        // key. All other keys go to the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showCloseDialog();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onNetworkUnavailable() {
        super.onNetworkUnavailable();
        // Losing the network while pushing stops the push with a no-network reason. Otherwise the
        // no-network dialog is shown, and it closes the activity.
        if (ctrlCenter.isPush()) {
            ctrlCenter.stopPush(ILiveView.StopReason.NET_NOT, "无网络");
        } else {
            showNotNetworkDialog();
        }
    }

    /* implementation of ILiveCaptureView */

    @Override
    public void onUpdateTime(String time) {
        gpOperationView.titleView.setTimeText(time);
    }

    @Override
    public int getStreamSpeed() {
        // The stream speed is the value measured and held by the title view.
        return gpOperationView.titleView.getCurSpeed();
    }

    @Override
    public void gameStartFromSvr() {
        // Server-started games set the push button to Gaming, so push clicks are ignored and the
        // game button becomes the only way to end.
        gpOperationView.titleView.setStatusText(SvrApi.GAME_STATUS_1_ONLINE);
        gpOperationView.setScoreCardViewEnable(true);
        gpOperationView.setScoreViewEnable(true);
        gpOperationView.gameControlView.updateStatus(GameControlView.BtnStatus.Gaming);
        gpOperationView.pushControlView.updateStatus(PushControlView.BtnStatus.Gaming);
    }

    @Override
    public void gameStopFromSvr() {
        // A game stopped by the server simply closes the screen.
        finish();//无需展示统计页面，退出就好
    }

    @Override
    public void updateScore(int homeScore, int guestScore) {
        gpOperationView.setTeamScore(homeScore, guestScore);
    }

    @Override
    public void showLoadingDialog(String content) {
        Log.i("LiveCapture", "showLoadingDialog");
        // The dialog is indeterminate and cannot be cancelled by the user; concatenating with an
        // empty string turns a null message into the text "null".
        dialog = ProgressDialog.show(this, "请等待", "" + content, true, false);
    }

    @Override
    public void hideLoadingDialog() {
        Log.i("LiveCapture", "hideLoadingDialog");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void showMsgDialog(String content) {
        CommonUtil.showToast("" + content);
    }

    @Override
    public void showBitRateWaitDialog() {
        gpOperationView.setBitRateWaitViewVisible(true);
    }

    @Override
    public void hideBitRateWaitDialog() {
        gpOperationView.setBitRateWaitViewVisible(false);
    }

    @Override
    public void onInitedCamera(ILiveView view) {
        // Restarts the speed check window, hands the preview to the operation view, and in simple
        // mode shows the 540P choice only if the view supports it.
        gpOperationView.titleView.resetCheckSpeedFor50s();
        gpOperationView.setSurfaceView(mSurfaceView);
        if (param.isSimple()) {
            bitRatePopWindow.set540PVisible(view.isSupport540P());
        }
    }

    @Override
    public void onStopPush(int gameStatus) {
        changePushStatus(gameStatus, false);
        // Updating the buttons is shared with changePushStatus; stopping the speed updates matches
        // startUpdateSpeed there.
        gpOperationView.titleView.stopUpdateSpeed();
    }

    @Override
    public void changePushStatus(int gameStatus, boolean isPush) {
        // When pushing starts, speed tracking begins. Normal games only switch the push button to
        // Pushing. Simple games also set the game button from the status: a not-started game shows
        // a countdown, a running or paused one shows the end button, and any other status resets
        // both.
        if (isPush) {
            gpOperationView.titleView.startUpdateSpeed();
            if (!param.isSimple()) {
                gpOperationView.pushControlView.updateStatus(PushControlView.BtnStatus.Pushing);
            } else {
                switch (gameStatus) {
                    case SvrApi.GAME_STATUS_0_NOT_START://倒计时状态
                        gpOperationView.pushControlView.updateStatus(PushControlView.BtnStatus.Pushing);
                        gpOperationView.gameControlView.updateStatus(GameControlView.BtnStatus.Timing);
                        break;
                    case SvrApi.GAME_STATUS_1_ONLINE://进行中
                    case SvrApi.GAME_STATUS_4_ONLINE_WITH_BUG://暂停中
                        //显示结束按钮
                        gpOperationView.pushControlView.updateStatus(PushControlView.BtnStatus.Gaming);
                        gpOperationView.gameControlView.updateStatus(GameControlView.BtnStatus.Gaming);
                        break;
                    default:
                        gpOperationView.pushControlView.updateStatus(PushControlView.BtnStatus.Init);
                        gpOperationView.gameControlView.updateStatus(GameControlView.BtnStatus.Init);
                        break;
                }
            }
        } else {
            // After a stop, the push button shows Init if nothing was pushed yet (total time 0)
            // and RetryInit if time is positive, e.g. after 12000 of pushing.
            if (!(ctrlCenter.getPushTotalTime() > 0)) {
                gpOperationView.pushControlView.updateStatus(PushControlView.BtnStatus.Init);
            } else {
                gpOperationView.pushControlView.updateStatus(PushControlView.BtnStatus.RetryInit);
            }
            // The game button is reset for a not-started game and keeps its end state for running
            // or paused games; finished games leave it unchanged.
            switch (gameStatus) {
                case SvrApi.GAME_STATUS_0_NOT_START://基础
                    gpOperationView.gameControlView.updateStatus(GameControlView.BtnStatus.Init);
                    break;
                case SvrApi.GAME_STATUS_1_ONLINE://进行中
                case SvrApi.GAME_STATUS_4_ONLINE_WITH_BUG://暂停中
                    //显示结束按钮
                    gpOperationView.gameControlView.updateStatus(GameControlView.BtnStatus.Gaming);
                    break;
                case SvrApi.GAME_STATUS_2_END_NO_VIDEO://完结
                case SvrApi.GAME_STATUS_3_END_VIDEO://终止
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void showCameraFailDialog() {
        // The only button on the camera, microphone and offline dialogs closes the activity.
        DialogUtil.showMsgDialog(this, "打开摄像头失败，请查看权限", "确定", new DialogUtil.OnMsgDialogButtonClickListener() {
            @Override
            public void onBtnClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void showMicFailDialog() {
        DialogUtil.showMsgDialog(this, "录音失败", "确定", new DialogUtil.OnMsgDialogButtonClickListener() {
            @Override
            public void onBtnClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void showOfflineDialog() {
        DialogUtil.showMsgDialog(this, "您的账号已在其他设备登陆，本机将强制退出！", "确定", new DialogUtil.OnMsgDialogButtonClickListener() {
            @Override
            public void onBtnClick(View view) {
                finish();
            }
        });
    }

    /*功能方法群*/

    /**
     * 询问开始推流的对话框
     */
    private void showStartPushDialog() {
        DialogUtil.showDialog(this, "开始推流？", "取消", "确定", new DialogUtil.OnDialogButtonClickListener() {

            @Override
            public void onRightBtnClick(PopupWindow popupWindow) {
                super.onRightBtnClick(popupWindow);

                if (!TextUtils.isEmpty(param.pushUrl) && param.pushUrl.startsWith("rtmp://")) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        CommonUtil.showToast("网络连接失败");
                    } else {
                        ctrlCenter.startPush(mSurfaceView);
                    }
                } else {
                    Toast.makeText(LiveCaptureActivity.this, "请输入正确的推流地址", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 停止推送
     */
    private void showStopPushDialog() {
        DialogUtil.showDialog(this, "关闭推流？", "取消", "确定", new DialogUtil.OnDialogButtonClickListener() {

            @Override
            public void onRightBtnClick(PopupWindow popupWindow) {
                super.onRightBtnClick(popupWindow);
                // Simple games stop with the user stop reason; normal games below use the
                // game-stop reason.
                ctrlCenter.stopPush(ILiveView.StopReason.FOR_USER, "简单比赛，主动关闭");
            }
        });
    }

    /**
     * 退出Activity的对话框
     */
    private void showCloseDialog() {
        DialogUtil.showDialog(this, "退出？", "取消", "确定", new DialogUtil.OnDialogButtonClickListener() {
            @Override
            public void onRightBtnClick(PopupWindow popupWindow) {
                super.onRightBtnClick(popupWindow);
                finish();
            }
        });
    }

    /**
     * 无网络的对话框
     */
    @Override
    public void showNotNetworkDialog() {
        DialogUtil.showMsgDialog(this, "当前无网络，请检查网络后重试", "确定",
                new DialogUtil.OnMsgDialogButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        finish();
                    }
                });
    }

    /**
     * 推流错误
     */
    @Override
    public void showPushFailDialog(String errCode) {
        // The error code is shown in the message, and confirming closes the activity.
        DialogUtil.showMsgDialog(this, "推流失败:" + errCode + "，请重试", "确定",
                new DialogUtil.OnMsgDialogButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        finish();
                    }
                });
    }

    /**
     * 结束直播
     */
    private void showEndPushDialog(final long time, final long size) {
        DialogUtil.showEndPushDialogForNormal(this, time, size, new DialogUtil.OnDialogButtonClickListener() {

            @Override
            public void onRightBtnClick(PopupWindow popupWindow) {
                super.onRightBtnClick(popupWindow);
                // Confirming the statistics dialog stops the push for a normal game.
                ctrlCenter.stopPush(ILiveView.StopReason.GAME_STOP_FOR_USER, "正规比赛，主动关闭");
            }
        });
    }

    /**
     * 结束比赛的对话框
     */
    private void showEndGameDialog(final long time, final long size) {
        DialogUtil.showEndGameDialog(this, time, size, new DialogUtil.OnDialogButtonClickListener() {

            @Override
            public void onRightBtnClick(PopupWindow contentView) {
                super.onRightBtnClick(contentView);
                // Starting and ending a game both need a network connection; without one only a
                // toast is shown.
                if (!NetworkUtils.isNetworkAvailable()) {
                    CommonUtil.showToast("网络连接失败");
                } else {
                    ctrlCenter.stopGame();
                }
            }
        });
    }

    /**
     * 开始比赛的对话框
     */
    private void showStartGameDialog() {
        DialogUtil.showDialog(this, "确定开始比赛？", "取消", "确定", new DialogUtil.OnDialogButtonClickListener() {

            @Override
            public void onRightBtnClick(PopupWindow popupWindow) {
                super.onRightBtnClick(popupWindow);
                if (!NetworkUtils.isNetworkAvailable()) {
                    CommonUtil.showToast("网络连接失败");
                } else {
                    ctrlCenter.startGame();
                }
            }
        });
    }

    /**
     * Registers a receiver that converts each battery-changed broadcast into a bucket in
     * battery_level and a logged status sentence.
     */
    private void monitorBatteryState() {
        batteryLevelRcvr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StringBuilder sb = new StringBuilder();

                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int status = intent.getIntExtra("status", -1);
                int health = intent.getIntExtra("health", -1);
                int level = -1; // percentage, or -1 for unknown
                // Level is a percentage, computed only when level is non-negative and scale is
                // positive: raw 45 of scale 100 gives 45, raw 120 of scale 200 gives 60. Missing
                // extras leave it at -1.
                if (rawlevel >= 0 && scale > 0) {
                    level = (rawlevel * 100) / scale;
                }
                // Buckets from the percentage, e.g. 60 gives 3 and 8 gives 6. Levels from 1 to 10
                // call batteryLow on every broadcast. 0 or unknown falls back to 1.
                if (level > 95) {
                    battery_level = 1;
                } else if (level > 75) {
                    battery_level = 2;
                } else if (level > 50) {
                    battery_level = 3;
                } else if (level > 25) {
                    battery_level = 4;
                } else if (level > 10) {
                    battery_level = 5;
                } else if (level > 0) {
                    battery_level = 6;//低于10%，需要提示用户
                    ctrlCenter.batteryLow();
                } else {
                    battery_level = 1;
                }
                sb.append("The phone");
                // Overheating is reported instead of the charging status. Charging and full states
                // override the bucket with 7 after the percentage check.
                if (BatteryManager.BATTERY_HEALTH_OVERHEAT == health) {
                    sb.append("'s battery feels very hot!");
                } else {
                    switch (status) {
                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                            sb.append("no battery.");
                            break;
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            sb.append("'s battery");
                            if (level <= 33) {
                                sb.append(" is charging, battery level is low[" + level + "]");
                            } else if (level <= 84) {
                                sb.append(" is charging.[" + level + "]");
                            } else {
                                sb.append(" will be fully charged.");
                            }
                            battery_level = 7;
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            if (level == 0) {
                                sb.append(" needs charging right away.");
                            } else if (level > 0 && level <= 33) {
                                sb.append(" is about ready to be recharged, battery level is low[" + level + "]");
                            } else {
                                sb.append("'s battery level is[" + level + "]");
                            }
                            break;
                        case BatteryManager.BATTERY_STATUS_FULL:
                            sb.append(" is fully charged.");
                            battery_level = 7;
                            break;
                        default:
                            sb.append("'s battery is indescribable!");
                    }
                }
                sb.append(' ');
                // The sentence is only logged; the space appended above ends it.
                Log.w("Battery", sb.toString());
            }
        };
        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelRcvr, batteryLevelFilter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The operation view gets each touch first, with a null view argument; the default
        // handling runs only if it does not consume the event.
        return gpOperationView.onTouch(null, event) || super.onTouchEvent(event);
    }
}
