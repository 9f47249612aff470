/*
 * Keeps the wall-clock start time of the game and reports elapsed game time from it. The start
 * time is restored from LocalManager and saved again when the game starts, and a value of 0 means
 * the game has not started.
 */
package com.ixreren.liverecord.bll;

import android.util.Log;

import com.ixreren.liverecord.local.LocalManager;

/**
 * 封装比赛的时间计时功能
 * 存储 startTime
 */
class GameTimeService {
    private final LocalManager localManager;
    private long gameStartAbsoluteTime = 0;

    public GameTimeService(LocalManager localManager) {
        this.localManager = localManager;

        gameStartAbsoluteTime = localManager.getGameStartAbsoluteTime();
    }

    public long getGameStartAbsoluteTime() {
        return gameStartAbsoluteTime;
    }

    public boolean startGame() {
        // A second start only logs an error; the start time is still replaced with the current
        // time and saved.
        if (gameStartAbsoluteTime > 0) {
            Log.e("zzh", "startGame gameStartAbsoluteTime > 0");
        }
        gameStartAbsoluteTime = System.currentTimeMillis();
        localManager.putGameStartAbsoluteTime(gameStartAbsoluteTime);
        return true;
    }

    /**
     * Returns the milliseconds since the start, or 0 with a warning when no start time is set.
     */
    public long getGameTime() {
        long time = 0;
        if (gameStartAbsoluteTime > 0) {
            long now = System.currentTimeMillis();
            time = now - gameStartAbsoluteTime;
        } else {
            Log.w("zzh", "getGameTime gameStartAbsoluteTime <= 0");
        }
        return time;
    }
}
