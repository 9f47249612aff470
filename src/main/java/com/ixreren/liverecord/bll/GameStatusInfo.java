/*
 * Holds the fixed parameters of one game, copied from Param, together with its changing state:
 * status, bit-rate choice, both scores and the event sequence number. The changing fields start
 * from the values saved in LocalManager, and each setter writes the new value straight back, so
 * every change is saved as it happens. GameEventHelper and GameLogHelper read scores, sequence
 * numbers and bit-rate data from the same instance.
 */
package com.ixreren.liverecord.bll;

import android.util.Log;

import com.ixreren.liverecord.local.LocalManager;
import com.ixreren.liverecord.module.Param;
import com.ixreren.liverecord.ui.BitRateView;

/**
 * 比赛中很变化的不同状态，存储
 */
public class GameStatusInfo {
    /**
     * Offset added to the local millisecond clock when GameEventHelper timestamps events.
     */
    public final int timeInterval;
    public final String gameId;
    public final String sportType;
    public final String pushUrl;
    public final String homeName;
    public final String guestName;
    public final String homeId;
    public final String guestId;
    public final String gameModel; // 模式
    public final String liveType; // 即时比分状态

    private int gameStatus = 0;
    private BitRateView.BitRateData bitRateData;
    private int homeTeamScore = 0;
    private int guestTeamScore = 0;

    private int seqNo = 0;
    private final LocalManager localManager;

    public GameStatusInfo(Param param, LocalManager localManager) {
        gameId = param.gameId;
        pushUrl = param.pushUrl;

        homeName = param.homeTeamName;
        guestName = param.guestTeamName;

        homeId = param.homeTeamId;
        guestId = param.guestTeamId;

        gameModel = param.gameModel;
        liveType = param.liveType;
        sportType = param.sportType;
        timeInterval = param.timeInterval;

        this.localManager = localManager;

        gameStatus = localManager.getGameStatus();
        bitRateData = localManager.getBitrateData();
        homeTeamScore = localManager.getHomeScore();
        guestTeamScore = localManager.getGuestScore();
        seqNo = localManager.getSeqNo();

    }

    public void toStatus(int newStatus) {
        // 状态改变后，保存数据
        gameStatus = newStatus;
        localManager.putGameStatus(gameStatus);
    }

    public int getGameStatus() {
        return gameStatus;
    }

    public void changeBitRate(BitRateView.BitRateData data) {
        // A null value is only logged. It is still stored and saved, and callers of getBitRateData
        // then receive null.
        if (data == null) {
            Log.e("zzh", "changeBitRate data == null");
        }
        bitRateData = data;
        localManager.putBitrateData(data);
    }

    public int getSeqNo() {
        return seqNo;
    }

    /**
     * Returns the number from before the increment and saves the incremented one: with seqNo 4,
     * the call returns 4 and stores 5.
     */
    public int nextSeqNo() {
        int before = seqNo;
        seqNo = seqNo+1;
        localManager.putSeqNo(seqNo);
        return before;
    }

    /**
     * 调整比分
     */
    public void changeScore(int score, boolean isHome) {
        // Sets an absolute score for corrections, whereas addScore below adds to it. Both scores
        // are saved together each time.
        if (isHome) {
            homeTeamScore = score;
        } else {
            guestTeamScore = score;
        }
        localManager.putTeamScore(homeTeamScore, guestTeamScore);
    }

    /**
     * 加分本地记录
     */
    public void addScore(int score, boolean isHome) {
        // Example: with a home score of 10, addScore(3, true) makes it 13 and saves 13 together
        // with the unchanged guest score.
        if (isHome) {
            homeTeamScore += score;
        } else {
            guestTeamScore += score;
        }
        localManager.putTeamScore(homeTeamScore, guestTeamScore);
    }

    public BitRateView.BitRateData getBitRateData() {
        return bitRateData;
    }

    public int getHomeTeamScore() {
        return homeTeamScore;
    }

    public int getGuestTeamScore() {
        return guestTeamScore;
    }

    /**
     * 是否为简易模式
     */
    public boolean isSimple() {
        return Param.GAME_MODEL_SIMPLE.equals(gameModel);
    }

    /**
     * 是否展示即时比分
     */
    public boolean isLiveScore() {
        // The live-score display needs simple mode as well as the live-score type.
        return isSimple() && Param.LIVE_TYPE_LIVE_SCORE.equals(liveType);
    }
}
