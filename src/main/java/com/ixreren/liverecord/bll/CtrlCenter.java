/*
 * Coordinates one live-recorded game session between the capture screen, the streaming view and
 * the game server. Calls from the screen (resume, pause, scores, bitrate, start and stop game) and
 * push status events arriving through liveListener all update shared state: isPush, the current
 * liveView, the bitrate-restart flags and the GameStatusInfo, which the services built in the
 * constructor share with one LocalManager. A Handler on the constructing thread drives three
 * self-rescheduling loops: the push clock, the game clock and a 30-second server status poll.
 * liveView is only known after the INITED event that follows a changeCamera call, so overlay and
 * push calls check it for null. release ends all loops and makes later streaming events ignored.
 */
package com.ixreren.liverecord.bll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.local.LocalManager;
import com.ixreren.liverecord.module.LogInfo;
import com.ixreren.liverecord.module.Param;
import com.ixreren.liverecord.network.api.Api;
import com.ixreren.liverecord.network.api.OnHttpListener;
import com.ixreren.liverecord.network.api.SimpleOnHttpListener;
import com.ixreren.liverecord.ui.BitRateView;
import com.ixreren.liverecord.ui.LiveApplication;
import com.ixreren.liverecord.util.SafeUtil;
import com.ixreren.liverecord.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the capture screen through ICtrlCenter and also acts as the Handler callback for its own
 * clock and poll messages.
 */
class CtrlCenter implements Handler.Callback, ICtrlCenter{

    /**
     * Builds the per-game collaborators around one LocalManager keyed by param.gameId, so the
     * time, data, status and event services share one local store. The Handler is bound to the
     * calling thread's Looper, so this must be constructed on a thread that has one, and every
     * message below runs on that thread.
     */
    public CtrlCenter(Param param, ILiveCaptureView iLiveCaptureView){
        this.liveCaptureView = iLiveCaptureView;
        this.localManager = LocalManager.newInstance(param.gameId);
        this.context = LiveApplication.getInstance();
        this.gameStatusInfo = new GameStatusInfo(param, localManager);
        this.gameLogHelper = new GameLogHelper(context, gameStatusInfo);
        this.gameLogHelper.start(this);
        this.recordTimeService = new LiveRecordTimeService(localManager);
        this.recordDataService = new LiveRecordDataService(localManager);
        this.gameTimeService = new GameTimeService(localManager);
        this.gameEventHelper = new GameEventHelper(context, gameStatusInfo, gameTimeService);

        handler = new Handler(this);
    }

    /**
     * Poll interval: 2000 * 15 = 30,000 ms, waited after each reply or error before the next
     * status request.
     */
    private static final int TIME_GAME_STATUS_POLLING = 2000 * 15;  //单位：毫秒
    private static final int MSG_GAME_STATUS_POLLING = 1945;

    /**
     * Message id for the push-clock tick; its loop starts on CONNECTED and is removed on CLOSE,
     * pause, release and an ended status.
     */
    private static final int TASK_PUSH_TIME = 0x111;    //计算直播时间
    /**
     * Message id for the game-clock tick; both ticks write the same onUpdateTime display, so the
     * code removes one loop before starting the other.
     */
    private static final int TASK_RECORD_TIME = 105222196; //计算比赛时间
    private Handler handler;

    private GameTimeService gameTimeService;
    private LiveRecordTimeService recordTimeService;
    private LiveRecordDataService recordDataService;
    private GameEventHelper gameEventHelper;
    private GameLogHelper gameLogHelper;
    private ILiveCaptureView liveCaptureView;

    /**
     * True from startPush or CONNECTED until stopPush or CLOSE; stopPush does nothing while it is
     * false.
     */
    private boolean isPush = false;
    private ILiveView liveView;
    /**
     * Set when a bitrate change asks for a restart; the next INITED event consumes it and starts
     * the push again.
     */
    private boolean isChangeBitRate = false;
    /**
     * Set once by release; from then on liveListener drops every streaming event.
     */
    boolean isRelease = false;
    /** Set by resume; cleared by pause and release, after which a late poll reply polls no more. */
    private boolean isPolling = false;

    private final GameStatusInfo gameStatusInfo;
    private final LocalManager localManager;
    private Context context;
    private String newUrl;//切换域名后的url

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {

            case TASK_PUSH_TIME: {

                long push = recordTimeService.getPushTime();
                final String pushTime = TimeUtil.millisToString(push, true, true);
                if (liveCaptureView != null) {
                    liveCaptureView.onUpdateTime(pushTime);
                }
                handler.removeMessages(TASK_PUSH_TIME);
                // Waits until the next whole second of push time, e.g. push = 12,340 ms gives 1000
                // - 340 = 660 ms, so the display changes just as the second does; removing first
                // keeps a single chain even if another tick was queued elsewhere.
                handler.sendEmptyMessageDelayed(TASK_PUSH_TIME, 1000 - push % 1000);

            }
                break;

            case TASK_RECORD_TIME: {
                long game = gameTimeService.getGameTime();
                final String gameTime = TimeUtil.millisToString(game, true, true);
                if (liveCaptureView != null)
                    liveCaptureView.onUpdateTime(gameTime);
                // Only the game clock reaches the streamed scoreboard, and only in live-score mode
                // with a view present.
                if (gameStatusInfo.isLiveScore() && liveView != null) {
                    liveView.setTime(gameTime);
                }
                handler.removeMessages(TASK_RECORD_TIME);
                // Same whole-second alignment as the push clock, using game time instead.
                handler.sendEmptyMessageDelayed(TASK_RECORD_TIME, 1000 - game % 1000);

            }
            break;

            // One status request per message; the next message is queued only when the reply or
            // error arrives, so the real period is 30 s plus the request time.
            case MSG_GAME_STATUS_POLLING: {
                Log.d("ctrl_poll", "getGameStatusPolling called");
                Api.getGameStatus(context, gameStatusInfo.gameId, new SimpleOnHttpListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        super.onResponse(response);
                        try {
                            int code = response.getInt("code");
                            // Code 799 ends the loop: the pending poll is removed and none is
                            // queued, an active push stops with OFFLINE and the offline dialog is
                            // shown.
                            if (code == SvrApi.EC_LOGOUT_799) {                  //被踢下线
                                handler.removeMessages(MSG_GAME_STATUS_POLLING);
                                if (isPush() && CtrlCenter.this.liveView != null) {
                                    CtrlCenter.this.liveView.stopPush(ILiveView.StopReason.OFFLINE, "被踢下线");
                                }
                                if (CtrlCenter.this.liveCaptureView != null) {
                                    CtrlCenter.this.liveCaptureView.showOfflineDialog();
                                }
                            } else {
                                if(code == SvrApi.EC_SUCCESS) {            //返回比赛状态
                                    int status = SafeUtil.tryParseToInt(response.getJSONObject("data").getString("status"));

                                    // An ended game (status 2 or 3) stops an active push with
                                    // GAME_STOP, whose CLOSE handling finishes the activity; with
                                    // no push the screen is told directly.
                                    if(status == SvrApi.GAME_STATUS_2_END_NO_VIDEO
                                            || status == SvrApi.GAME_STATUS_3_END_VIDEO) { //根据服务后台的比赛状态进行结束比赛操作
                                        if (isPush() && CtrlCenter.this.liveView != null) {
                                            CtrlCenter.this.liveView.stopPush(ILiveView.StopReason.GAME_STOP, "轮询到比赛结束");

                                        } else if (CtrlCenter.this.liveCaptureView != null) {
                                            CtrlCenter.this.liveCaptureView.gameStopFromSvr();
                                        }
                                    }
                                }
                                // Every reply except 799, including non-zero codes, schedules the
                                // next poll. JSON and network errors do the same, so only 799,
                                // pause or release end the loop, also for a reply that comes later.
                                handler.removeMessages(MSG_GAME_STATUS_POLLING);
                                if (isPolling) {
                                    handler.sendEmptyMessageDelayed(MSG_GAME_STATUS_POLLING, TIME_GAME_STATUS_POLLING);
                                }
                            }

                        } catch (JSONException ex) {
                            handler.removeMessages(MSG_GAME_STATUS_POLLING);
                            if (isPolling) {
                                handler.sendEmptyMessageDelayed(MSG_GAME_STATUS_POLLING, TIME_GAME_STATUS_POLLING);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        handler.removeMessages(MSG_GAME_STATUS_POLLING);
                        if (isPolling) {
                            handler.sendEmptyMessageDelayed(MSG_GAME_STATUS_POLLING, TIME_GAME_STATUS_POLLING);
                        }
                    }
                });
            }
            break;

        }
        return false;
    }

    @Override
    public boolean resume() {
        if (liveCaptureView != null) {
            liveCaptureView.changePushStatus(gameStatusInfo.getGameStatus(), isPush);
        }

        // Only online statuses 1 and 4 run the game clock; those cases fall through to the default
        // break.
        switch (gameStatusInfo.getGameStatus()) {
            case SvrApi.GAME_STATUS_1_ONLINE:
            case SvrApi.GAME_STATUS_4_ONLINE_WITH_BUG:
                handler.sendEmptyMessage(TASK_RECORD_TIME);
            default:
                break;
        }

        if (liveCaptureView != null) {
            liveCaptureView.showLoadingDialog("正在获取比赛状态");
        }

        // Only a successful reply changes newUrl; on error it keeps its earlier value, and while
        // it is empty startPush uses gameStatusInfo.pushUrl.
        Api.toSwitchUrl(context, gameStatusInfo.pushUrl, new OnHttpListener<String>() {
            @Override
            public void onHttpStart() {}
            @Override
            public void onErrorResponse(VolleyError volleyError) {}
            @Override
            public void onResponse(String url) {
                newUrl=url;
            }
        });

        Api.getGameStatus(context, gameStatusInfo.gameId, new SimpleOnHttpListener() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    int code = response.getInt("code");
                    // A non-success code still hides the loading dialog below, but leaves the
                    // status unchanged and shows no message.
                    if (code == SvrApi.EC_SUCCESS) {            //返回比赛状态
                        int status = SafeUtil.tryParseToInt(response.getJSONObject("data").getString("status"));

                        // Local status follows the server before the timers stop, so isGaming and
                        // later CLOSE handling read the new value.
                        CtrlCenter.this.gameStatusInfo.toStatus(status);

                        switch (status) {
                            //比赛已结束时停止计时器
                            case SvrApi.GAME_STATUS_2_END_NO_VIDEO:
                            case SvrApi.GAME_STATUS_3_END_VIDEO: {
                                CtrlCenter.this.handler.removeMessages(TASK_RECORD_TIME);
                                CtrlCenter.this.handler.removeMessages(TASK_PUSH_TIME);
                            }
                            break;
                            default:
                                break;
                        }

                        if (CtrlCenter.this.liveCaptureView != null) {
                            CtrlCenter.this.liveCaptureView.changeGameStatus(status);
                        }

                    }
                    if (CtrlCenter.this.liveCaptureView != null) {
                        CtrlCenter.this.liveCaptureView.hideLoadingDialog();
                    }
                } catch (JSONException ex) {
                    // A reply without the expected fields ends like a failed request.
                    onErrorResponse(null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (CtrlCenter.this.liveCaptureView != null) {
                    CtrlCenter.this.liveCaptureView.hideLoadingDialog();
                }
                if (CtrlCenter.this.liveCaptureView != null) {
                    CtrlCenter.this.liveCaptureView.showMsgDialog("获取比赛状态失败");
                }
            }
        });
        if (liveCaptureView != null) {
            // Reinitialises the camera with the stored bitrate; the resulting INITED event is what
            // sets liveView.
            liveCaptureView.changeCamera(liveListener, gameStatusInfo.getBitRateData());
        }

        // isPolling must be true before the first poll runs, because reply handlers only requeue
        // while it holds.
        isPolling = true;
        handler.sendEmptyMessage(MSG_GAME_STATUS_POLLING);

        return true;
    }

    @Override
    public void pause() {
        handler.removeMessages(TASK_RECORD_TIME);
        handler.removeMessages(TASK_PUSH_TIME);
        handler.removeMessages(MSG_GAME_STATUS_POLLING);
        isPolling = false;

        stopPush(ILiveView.StopReason.HIDE, "暂停");
    }

    @Override
    public void startPush(ILiveView liveView) {

        final String pushUrl ;
        if (TextUtils.isEmpty(newUrl)) {//为空，用从网络上获取的
            pushUrl=gameStatusInfo.pushUrl;
        } else {//用新域名上获取的
            pushUrl=newUrl;
        }
        // Bitrate is read from the current BitRateData, so a new bitrate must be applied to
        // gameStatusInfo before this call, as both bitrate methods do.
        liveView.startPush(pushUrl, 20, gameStatusInfo.getBitRateData().bitRate, gameStatusInfo.timeInterval, gameStatusInfo.isSimple());
        isPush = true;
    }

    @Override
    public void stopPush(ILiveView.StopReason reason, String msg) {
        // Only clears the flag and asks the view to stop; clocks, services and liveView are reset
        // later by the CLOSE event.
        if (isPush) {
            if (liveView != null) {
                liveView.stopPush(reason, msg);
            }
            isPush = false;
        }
    }

    @Override
    public void autoFocus() {

        // Every request is logged; FOCUS_FAIL follows when the view reports failure or when no
        // view exists yet.
        gameLogHelper.addEventLogInfo(LogInfo.USER_FOCUS);

        if (liveView != null) {
            liveView.autoFocus(new ILiveView.AutoFocusListener() {
                @Override
                public void onAutoFocus(boolean b) {
                    if (!b) {
                        gameLogHelper.addEventLogInfo(LogInfo.FOCUS_FAIL);
                    }
                }
            });
        } else {
            Log.e("ctrl", "liveView != null");
            gameLogHelper.addEventLogInfo(LogInfo.FOCUS_FAIL);
        }
    }

    @Override
    public boolean isPush() {
        return isPush;
    }

    @Override
    public int getStreamSpeed() {
        if (liveCaptureView != null) {
            return liveCaptureView.getStreamSpeed();
        }
        // Returns 0 when no capture screen is attached, for example after release.
        return 0;
    }

    /**
     * Runs on CONNECTED with a placeholder time; in simple mode the game clock keeps running and
     * overwrites it on its next tick, while outside simple mode that clock is stopped during the
     * push, so the placeholder stays.
     */
    private void showScoreBoard() {
        if (gameStatusInfo.isLiveScore() && liveView != null) {
            liveView.showScoreBoard(true);
            liveView.setTime("--:--");
            liveView.setTeamName(gameStatusInfo.homeName, gameStatusInfo.guestName);
            liveView.setScore(gameStatusInfo.getHomeTeamScore(), gameStatusInfo.getGuestTeamScore());
        }
    }

    @Override
    public void changeBitRate(BitRateView.BitRateData data) {
        gameStatusInfo.changeBitRate(data);
        localManager.putBitrateData(data);
        gameLogHelper.addEventLogInfo(LogInfo.CHANGE_BITRATE);
        if (liveCaptureView != null) {
            liveCaptureView.showBitRateWaitDialog();
        }
        if (isPush) {
            isChangeBitRate = true;
            stopPush(ILiveView.StopReason.CHANGE_BITERATE_FOR_USER, "切码率");
        }

        if (liveCaptureView != null) {
            liveCaptureView.changeCamera(liveListener, data);
        }
    }

    @Override
    public void reduceBitRate(BitRateView.BitRateData data) {

        if (!isPush) {
            Log.e("ctrl", "reduceBitRate isPush:" + isPush);
        }

        gameStatusInfo.changeBitRate(data);
        localManager.putBitrateData(data);
        gameLogHelper.addEventLogInfo(LogInfo.CHANGE_BITRATE);
        if (liveCaptureView != null) {
            liveCaptureView.showBitRateWaitDialog();
        }
        isChangeBitRate = true;
        stopPush(ILiveView.StopReason.REDUCE_BITERATE, "降码率");

        if (liveCaptureView != null) {
            liveCaptureView.changeCamera(liveListener, data);
        }
    }

    @Override
    public void changeScore(int score, boolean isHome) {
        gameStatusInfo.changeScore(score, isHome);

        int homeScore = gameStatusInfo.getHomeTeamScore();
        int guestScore = gameStatusInfo.getGuestTeamScore();

        // A null event text is only logged; the overlay score is still set.
        String eventStr = gameEventHelper.changeScore(score, isHome);

        if (gameStatusInfo.isLiveScore() && liveView != null) {
            if (eventStr != null) {
                liveView.showEvent(eventStr);
            } else {
                Log.e("ctrl", "事件字符串不应该为 null");
            }

            liveView.setScore(homeScore, guestScore);
        }

        if (liveCaptureView != null) {
            liveCaptureView.updateScore(homeScore,guestScore);
        }
    }

    @Override
    public void addScore(int scoreAdd, boolean isHome) {
        gameStatusInfo.addScore(scoreAdd, isHome);

        int homeScore = gameStatusInfo.getHomeTeamScore();
        int guestScore = gameStatusInfo.getGuestTeamScore();

        String eventStr = gameEventHelper.sendAddScoreEvent(scoreAdd, isHome);

        if (gameStatusInfo.isLiveScore() && liveView != null) {
            if (eventStr != null) {
                liveView.showEvent(eventStr);
            } else {
                Log.e("ctrl", "事件字符串不应该为 null");
            }
            liveView.setScore(homeScore, guestScore);
        }

        if (liveCaptureView != null) {
            liveCaptureView.updateScore(homeScore, guestScore);
        }
    }

    @Override
    public void startGame() {
        if (liveCaptureView != null) {
            liveCaptureView.showLoadingDialog("开始比赛……");

        }

        Api.startGame(context, gameStatusInfo, new SimpleOnHttpListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                super.onResponse(jsonObject);
                try {
                    int code = jsonObject.getInt("code");
                    if (code == SvrApi.EC_SUCCESS) {
                        CtrlCenter.this.gameStatusInfo.toStatus(SvrApi.GAME_STATUS_1_ONLINE);
                        CtrlCenter.this.gameTimeService.startGame();
                        // First game tick one second after the game timer starts; from then on the
                        // tick handler aligns it to whole seconds.
                        CtrlCenter.this.handler.sendEmptyMessageDelayed(TASK_RECORD_TIME, 1000);

                        if (CtrlCenter.this.gameStatusInfo.isLiveScore()) {
                            CtrlCenter.this.gameEventHelper.sendGameStartEvent();
                        }

                        if (CtrlCenter.this.gameStatusInfo.isLiveScore() && CtrlCenter.this.liveView != null) {
                            CtrlCenter.this.liveView.setScore(CtrlCenter.this.gameStatusInfo.getHomeTeamScore(),
                                    CtrlCenter.this.gameStatusInfo.getGuestTeamScore());
                        }

                        if (CtrlCenter.this.liveCaptureView != null) {
                            CtrlCenter.this.liveCaptureView.hideLoadingDialog();
                        }
                        if (CtrlCenter.this.liveCaptureView != null) {
                            CtrlCenter.this.liveCaptureView.gameStartFromSvr();
                        }
                        CtrlCenter.this.gameLogHelper.addEventLogInfo(LogInfo.GAME_START);
                    }
                    else {
                        onErrorResponse(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onErrorResponse(null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (CtrlCenter.this.liveCaptureView != null) {
                    CtrlCenter.this.liveCaptureView.hideLoadingDialog();

                }

                if (CtrlCenter.this.liveCaptureView != null) {
                    CtrlCenter.this.liveCaptureView.showMsgDialog("开始比赛失败");
                }
            }
        });

    }

    @Override
    public boolean isGaming() {
        switch (gameStatusInfo.getGameStatus()) {
            case SvrApi.GAME_STATUS_1_ONLINE:
            case SvrApi.GAME_STATUS_4_ONLINE_WITH_BUG:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void stopGame() {
        if (liveCaptureView != null) {
            liveCaptureView.showLoadingDialog("结束比赛……");

        }

        Api.endGame(context, gameStatusInfo, new SimpleOnHttpListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                super.onResponse(jsonObject);
                try {
                    int code = jsonObject.getInt("code");
                    if (code == SvrApi.EC_SUCCESS) {
                        CtrlCenter.this.gameStatusInfo.toStatus(SvrApi.GAME_STATUS_2_END_NO_VIDEO);
                        CtrlCenter.this.gameEventHelper.sendGameStopEvent();
                        if (CtrlCenter.this.liveCaptureView != null) {
                            CtrlCenter.this.liveCaptureView.hideLoadingDialog();
                        }
                        if (CtrlCenter.this.liveCaptureView != null) {
                            CtrlCenter.this.liveCaptureView.gameStopFromSvr();

                        }
                        CtrlCenter.this.gameLogHelper.addEventLogInfo(LogInfo.GAME_END);
                        CtrlCenter.this.localManager.clearData();
                    }
                    else {
                        onErrorResponse(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onErrorResponse(null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (CtrlCenter.this.liveCaptureView != null) {
                    CtrlCenter.this.liveCaptureView.hideLoadingDialog();
                }
                if (CtrlCenter.this.liveCaptureView != null) {
                    CtrlCenter.this.liveCaptureView.showMsgDialog("结束比赛失败");
                }
            }
        });
    }

    @Override
    public void release() {
        isRelease = true;
        isPolling = false;
        gameLogHelper.stop();
        // A null token removes every pending message and callback of this handler, which covers
        // all three loops.
        handler.removeCallbacksAndMessages(null);

        localManager.releaseMemory();
        liveCaptureView = null;
    }

    @Override
    public void batteryLow() {
        gameLogHelper.addEventLogInfo(LogInfo.BATTERY_LOW);
    }

    @Override
    public BitRateView.BitRateData getBitRate() {
        return gameStatusInfo.getBitRateData();
    }

    @Override
    public int homeTeamScore() {
        return gameStatusInfo.getHomeTeamScore();
    }

    @Override
    public int guestTeamScore() {
        return gameStatusInfo.getGuestTeamScore();
    }

    @Override
    public long getTotalData() {
       return recordDataService.getTotal();
    }

    @Override
    public long getPushTotalTime() {
        return recordTimeService.getPushTotalTime();
    }

    //推流监听
    private ILiveView.LiveListener liveListener = new ILiveView.LiveListener() {
        // Handles push status events from the streaming view and is the only place liveView is
        // set; the listener is handed to changeCamera by resume and by both bitrate methods.
        @Override
        public void onPushStatus(ILiveView view, ILiveView.LiveStatus liveStatus, Object msg) {
            if (isRelease) {
                Log.w("ctrl", "CtrlCenter 已经释放，不处理LiveView的状态事件");
                return;
            }
            Log.w("ctrl", "push status:" + liveStatus);

            switch (liveStatus) {
                case INITED:

                    liveView = view;
                    Log.w("ctrl", "INITED set liveView:" + liveView);
                    if (liveCaptureView != null) {
                        liveCaptureView.onInitedCamera(view);
                    }
                    if (liveCaptureView != null) {
                        liveCaptureView.hideBitRateWaitDialog();
                    }

                    // A pending bitrate restart is consumed here; isAutoStartPush stays true from
                    // here until the next CLOSE, so the coming CONNECTED skips its push status
                    // update.
                    if (isChangeBitRate) {
                        isChangeBitRate = false;
                        isAutoStartPush = true;
                        startPush(view);
                    }

                    break;

                case CONNECTING:
                    // For CONNECTING and ERROR, msg carries the attempt details and may be null,
                    // which is only logged.
                    ILiveView.LiveParam param = (ILiveView.LiveParam) msg;
                    if (param != null) {
                        Log.e("ctrl_send", "第" + param.tryTime + "次 尝试" + (param.isPush ? "连接" : "发送"));
                    } else {
                        Log.e("ctrl_send", "尝试");
                    }

                    break;
                case ERROR:
                    param = (ILiveView.LiveParam) msg;
                    if (param != null) {
                        Log.e("ctrl_send", "第" + param.tryTime + "次 尝试" + (param.isPush ? "连接" : "发送") + "出错:" + param.msg);
                    } else {
                        Log.e("ctrl_send", "出错");
                    }

                    break;

                // FAIL is only logged; isPush, the clocks and liveView are left for the CLOSE
                // event.
                case FAIL:
                    Log.e("ctrl_send", "失败");
                    gameLogHelper.addEventLogInfo(LogInfo.PUSH_FAIL);
                    break;

                case CONNECTED:
                    // Outside simple mode the push clock replaces the game clock on the shared
                    // time display; in simple mode neither clock changes.
                    isPush = true;
                    if (!gameStatusInfo.isSimple()) {
                        handler.removeMessages(TASK_RECORD_TIME);
                        handler.removeMessages(TASK_PUSH_TIME);
                        handler.sendEmptyMessage(TASK_PUSH_TIME);
                    }
                    recordTimeService.startPush();
                    recordDataService.startPush(view);
                    gameLogHelper.addEventLogInfo(LogInfo.PUSH_START);
                    showScoreBoard();

                    // A push restarted after a bitrate change does not report its status to the
                    // screen.
                    if (!isAutoStartPush && liveCaptureView != null) {
                        liveCaptureView.changePushStatus(gameStatusInfo.getGameStatus(), isPush);
                    }
                    break;

                case CLOSE:
                    // For CLOSE, msg is the StopReason given to stopPush; a null reason is only
                    // logged further down.
                    ILiveView.StopReason reason = (ILiveView.StopReason) msg;
                    isPush = false;

                    recordDataService.stopPush();
                    recordTimeService.stopPush();
                    handler.removeMessages(TASK_PUSH_TIME);
                    // CONNECTED stopped the game clock outside simple mode; it runs again here
                    // unless the screen is hidden.
                    if (!gameStatusInfo.isSimple() && isGaming() && reason != ILiveView.StopReason.HIDE) {
                        handler.sendEmptyMessage(TASK_RECORD_TIME);
                    }
                    // Only the view that closed is forgotten, so a CLOSE from an older view cannot
                    // clear a newer one set by INITED.
                    if (liveView == view) {
                        liveView = null;
                        Log.w("ctrl", "close set liveView:" + liveView);
                    }

                    // Ended games (2 and 3) get no onStopPush, and bitrate stops skip it too
                    // because INITED restarts the push.
                    switch (gameStatusInfo.getGameStatus()){
                        case SvrApi.GAME_STATUS_0_NOT_START:
                        case SvrApi.GAME_STATUS_1_ONLINE:
                        case SvrApi.GAME_STATUS_4_ONLINE_WITH_BUG:

                            if (reason != ILiveView.StopReason.REDUCE_BITERATE
                                    && reason != ILiveView.StopReason.CHANGE_BITERATE_FOR_USER) {
                                if (liveCaptureView != null) {
                                    liveCaptureView.onStopPush(gameStatusInfo.getGameStatus());
                                }
                            }
                            break;
                    }

                    if (reason != null) {
                        switch (reason) {
                            // Both game-stop reasons close the screen; GAME_STOP is also what the
                            // status poll uses when it finds the game ended.
                            case GAME_STOP:
                            case GAME_STOP_FOR_USER:

                                if(liveCaptureView!=null){
                                    liveCaptureView.finishActivity();
                                }

                                break;

                            // AUTOCLOSE and NET_LOW both show the push fail dialog, with the codes
                            // "-2" and "-1".
                            case AUTOCLOSE:

                                if (CtrlCenter.this.liveCaptureView != null) {
                                    CtrlCenter.this.liveCaptureView.showPushFailDialog("-2");
                                }
                                break;
                            case HIDE:
                                //最小化时，不弹窗
                                gameLogHelper.addEventLogInfo(LogInfo.EXPT_STOP);

                                break;

                            case NET_NOT:
                                gameLogHelper.addEventLogInfo(LogInfo.NON_NET);
                                if (liveCaptureView != null) {
                                    liveCaptureView.showNotNetworkDialog();
                                }
                                break;

                            case NET_LOW:
                                gameLogHelper.addEventLogInfo(LogInfo.NET_LOW);
                                if (liveCaptureView != null) {
                                    liveCaptureView.showPushFailDialog("-1");
                                }
                                break;
                            default:
                                break;

                        }
                    } else {
                        Log.e("ctrl", "不应该没有关闭推流的描述");
                    }

                    gameLogHelper.addEventLogInfo(LogInfo.PUSH_END);
                    // Cleared on every CLOSE, so a later push started by hand reports its status
                    // again.
                    isAutoStartPush = false;
                    break;

                // Camera and microphone failures are logged and shown to the user; the push state
                // is not changed here.
                case OPEN_CAMERA_FAIL:
                    gameLogHelper.addEventLogInfo(LogInfo.NON_CAMERA);
                    if (liveCaptureView != null) {
                        liveCaptureView.showCameraFailDialog();
                    }
                    break;

                case OPEN_MIC_FAIL:
                    gameLogHelper.addEventLogInfo(LogInfo.NON_MIC);
                    if (liveCaptureView != null) {
                        liveCaptureView.showMicFailDialog();
                    }
                    break;

            }
        }
    };
    /**
     * Set on INITED when a bitrate restart begins, read on CONNECTED and cleared on CLOSE.
     */
    private boolean isAutoStartPush;//标志自动开启推流


}
