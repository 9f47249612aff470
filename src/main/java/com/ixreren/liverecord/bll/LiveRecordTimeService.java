/*
 * Measures total push time across sessions. pushTimeUsed is the saved sum of finished segments in
 * milliseconds, restored from LocalManager, and pushStartTime marks the start of the running
 * segment or holds -1 when no segment is running.
 */
package com.ixreren.liverecord.bll;

import android.util.Log;

import com.ixreren.liverecord.local.LocalManager;

/**
 * 封装直播时间功能
 */
class LiveRecordTimeService {

    private static final long PUSH_START_TIME_INVALID = -1l;
    private final LocalManager localManager;
    private long pushTimeUsed;
    private long pushStartTime = PUSH_START_TIME_INVALID;


    public LiveRecordTimeService(LocalManager localManager) {
        this.localManager = localManager;
        // 已推流时间，从本地存储去取
        this.pushTimeUsed = this.localManager.getPushTimeUsed();
    }

    public boolean startPush() {
        if (pushStartTime != PUSH_START_TIME_INVALID) {
            Log.e("zzh", "startPush pushStartTime != PUSH_START_TIME_INVALID");
        }
        pushStartTime = System.currentTimeMillis();
        return true;
    }

    /**
     * This method and getPushTotalTime compute the same value: the saved time plus the running
     * segment. Example: 60,000 ms saved and a segment started 15,000 ms ago give 75,000.
     */
    public long getPushTime() {
        long time = pushTimeUsed;
        long now = System.currentTimeMillis();
        if (pushStartTime > 0) {
            time += now - pushStartTime;
        }
        return time;
    }


    public boolean stopPush() {
        if (pushStartTime <= 0) {
            Log.e("zzh", "stopPush pushStartTime <= 0");
        }
        long now = System.currentTimeMillis();
        // Without a running segment nothing is added or saved, but the start time is still reset
        // below.
        if (pushStartTime > 0) {
            pushTimeUsed += now - pushStartTime;
            // 存储到本地
            localManager.putPushTimeUsed(pushTimeUsed);
        }
        // 重置开始时间
        pushStartTime = PUSH_START_TIME_INVALID;
        return true;
    }

    public long getPushTotalTime() {
        long nowTime = 0;// 本次推流时长
        if (pushStartTime > 0) {
            nowTime = System.currentTimeMillis() - pushStartTime;
        }
        return pushTimeUsed + nowTime;
    }
}
