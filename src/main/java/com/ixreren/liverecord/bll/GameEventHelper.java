/*
 * Builds game events and uploads them through Api.uploadSimpleGameEvents. The constructor copies
 * the game and team identifiers from GameStatusInfo into one GameEventInfo instance, and every
 * send method reuses that instance, overwriting its event id, scores, sequence number, timestamps
 * and parameter each time. Scores and sequence numbers come from GameStatusInfo, and elapsed
 * seconds are counted from GameTimeService's start time. The add-score and change-score methods
 * also return a display string for the caller.
 */
package com.ixreren.liverecord.bll;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixreren.liverecord.module.GameEventInfo;
import com.ixreren.liverecord.network.api.Api;
import com.ixreren.liverecord.network.api.SimpleOnHttpListener;
import com.ixreren.liverecord.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装比赛事件功能
 * 核心状态设置
 * 网络发送
 */
class GameEventHelper {
    private final Context context;
    private final GameStatusInfo gameStatusInfo;
    private final GameTimeService gameTimeService;

    /**
     * Single shared event record: only the identifier fields set in the constructor stay fixed
     * between sends, and every other field holds whatever the latest send wrote.
     */
    private GameEventInfo gameEventInfo = new GameEventInfo();

    public GameEventHelper(Context context, GameStatusInfo gameStatusInfo, GameTimeService gameTimeService) {
        this.context = context;
        this.gameStatusInfo = gameStatusInfo;
        this.gameTimeService = gameTimeService;

        gameEventInfo.gameId = gameStatusInfo.gameId;
        gameEventInfo.homeTeamId = gameStatusInfo.homeId;
        gameEventInfo.guestTeamId = gameStatusInfo.guestId;
        gameEventInfo.sportType = gameStatusInfo.sportType;
    }

    /**
     * 比赛开始
     */
    public void sendGameStartEvent() {
        gameEventInfo.eventId = GameEventInfo.EVENT_GAME_START;
        gameEventInfo.homeTeamScore = gameStatusInfo.getHomeTeamScore();
        gameEventInfo.guestTeamScore = gameStatusInfo.getGuestTeamScore();
        // nextSeqNo returns the current number and then increments it, so a fresh game's start
        // event carries sequence 0. The check below logs an error when the scores or the sequence
        // are already nonzero, but the event is sent either way.
        gameEventInfo.sequenceNo = gameStatusInfo.nextSeqNo();
        if (gameEventInfo.homeTeamScore != 0 || gameEventInfo.guestTeamScore != 0 || gameEventInfo.sequenceNo != 0) {
            Log.e("zzh", "gameEventInfo.homeTeamScore != 0 || gameEventInfo.guestTeamScore != 0 || gameEventInfo.sequenceNo != 0");
        }
        gameEventInfo.param = null;// 参数	字符串格式，无
        long now = System.currentTimeMillis();
        // The absolute time is the local clock shifted by the millisecond offset timeInterval,
        // then formatted by TimeUtil.
        gameEventInfo.eventAbsoluteTime = TimeUtil.millisToStringDate(now + gameStatusInfo.timeInterval);
        // The start event is the reference point, so its elapsed time is fixed at 0.
        gameEventInfo.eventTime = 0; // 事件发生的时间
        upLoadEvent(gameEventInfo);

    }

    /**
     * 比赛结束
     */
    public void sendGameStopEvent() {
        gameEventInfo.eventId = GameEventInfo.EVENT_GAME_OVER;
        gameEventInfo.homeTeamScore = gameStatusInfo.getHomeTeamScore();
        gameEventInfo.guestTeamScore = gameStatusInfo.getGuestTeamScore();
        gameEventInfo.sequenceNo = gameStatusInfo.nextSeqNo();
        gameEventInfo.param = null;// 参数	字符串格式，无
        long now = System.currentTimeMillis();
        gameEventInfo.eventAbsoluteTime = TimeUtil.millisToStringDate(now + gameStatusInfo.timeInterval);
        // Elapsed seconds since the game start, truncated by integer division: a start at
        // 1,000,000 ms and a current time of 1,125,500 ms give 125.
        gameEventInfo.eventTime = (now - gameTimeService.getGameStartAbsoluteTime()) / 1000 ; // 事件发生的时间
        upLoadEvent(gameEventInfo);
    }

    /**
     * 比赛加分
     * return event str
     */
    public String sendAddScoreEvent(int add, boolean isHome) {
        // Scores are only read here, so GameStatusInfo.addScore must run first for the event to
        // carry the new total. The add argument only picks the event id and the text.
        gameEventInfo.homeTeamScore = gameStatusInfo.getHomeTeamScore();
        gameEventInfo.guestTeamScore = gameStatusInfo.getGuestTeamScore();
        gameEventInfo.sequenceNo = gameStatusInfo.nextSeqNo();
        long now = System.currentTimeMillis();
        gameEventInfo.eventAbsoluteTime = TimeUtil.millisToStringDate(now + gameStatusInfo.timeInterval);
        gameEventInfo.eventTime = (now - gameTimeService.getGameStartAbsoluteTime()) / 1000 ; // 事件发生的时间

        gameEventInfo.param = isHome ? gameStatusInfo.homeName : gameStatusInfo.guestName;// 参数：得分球队名称

        String eventStr = null;
        // For basketball, 1, 2 and 3 points each map to their own event id. Any other sport
        // recognises only 1, as a goal. For any other value eventStr is returned as null and
        // eventId is not reassigned.
        if ("basketball".equals(gameStatusInfo.sportType)) {
            switch (add) {
                case 1:
                    gameEventInfo.eventId = GameEventInfo.EVENT_BASKETBALL_1;
                    eventStr = gameEventInfo.param + "1分命中";
                    break;
                case 2:
                    gameEventInfo.eventId = GameEventInfo.EVENT_BASKETBALL_2;
                    eventStr = gameEventInfo.param + "2分命中";
                    break;
                case 3:
                    gameEventInfo.eventId = GameEventInfo.EVENT_BASKETBALL_3;
                    eventStr = gameEventInfo.param + "3分命中";
                    break;
                default:
                    break;
            }
        } else {
            switch (add) {
                case 1:
                    gameEventInfo.eventId = GameEventInfo.EVENT_FOOTBALL;
                    eventStr = gameEventInfo.param + "进球";
                    break;
                default:
                    break;
            }
        }
        upLoadEvent(gameEventInfo);
        return eventStr;
    }

    /**
     * 调整比分
     */
    public String changeScore(int score, boolean isHome) {
        // The event reports the two scores that GameStatusInfo holds at call time, so
        // GameStatusInfo.changeScore must run first for the event and the returned text to show
        // the corrected score.
        gameEventInfo.homeTeamScore = gameStatusInfo.getHomeTeamScore();
        gameEventInfo.guestTeamScore = gameStatusInfo.getGuestTeamScore();
        gameEventInfo.sequenceNo = gameStatusInfo.nextSeqNo();
        long now = System.currentTimeMillis();
        gameEventInfo.eventAbsoluteTime = TimeUtil.millisToStringDate(now + gameStatusInfo.timeInterval);
        gameEventInfo.eventTime = (now - gameTimeService.getGameStartAbsoluteTime()) / 1000 ; // 事件发生的时间
        // param names the team whose score was corrected.
        gameEventInfo.param = isHome ? gameStatusInfo.homeName : gameStatusInfo.guestName;

        gameEventInfo.eventId = GameEventInfo.EVENT_CHANGE_SCORE;
        String eventStr = "纠正比分，场上比分"+gameEventInfo.homeTeamScore +" : "+gameEventInfo.guestTeamScore;
        upLoadEvent(gameEventInfo);
        return eventStr;
    }

    /**
     * 上传数据到服务器
     */
    private void upLoadEvent(GameEventInfo info) {
        // Neither listener callback passes the outcome back, so the send methods cannot tell
        // whether the upload succeeded.
        Api.uploadSimpleGameEvents(context, info, new SimpleOnHttpListener(){

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
    }

}
