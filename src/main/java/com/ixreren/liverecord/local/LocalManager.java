/*
 * Persists the state of one game, held as a single LocalModule, as JSON under mKey in the common
 * preferences. Getters go through getData, which loads the object once and then reuses the cached
 * copy. Every setter changes that copy and writes the whole object back with commit.
 * HTPrefsUtilMgr.init must have run first. clearData deletes the stored entry and the cache.
 * releaseMemory only drops the cache, so the next access reloads from preferences.
 */
package com.ixreren.liverecord.local;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ixreren.liverecord.ui.BitRateView;

public class LocalManager {

    private String mKey;
    private LocalModule mLocalModule;


    private LocalManager(String key) {
        mKey = key;
    }

    public static LocalManager newInstance(String key) {
        return new LocalManager(key);
    }

    // save score
    public void putTeamScore(int homeScore, int guestScore) {
        // Both scores are changed on the same cached object and stored with one commit.
        getData().homeScore = homeScore;
        getData().guestScore = guestScore;
        saveData();
    }

    public int getHomeScore() {
        return getData().homeScore;
    }

    public int getGuestScore() {
        return getData().guestScore;
    }

    public long getGameStartAbsoluteTime() {
        return getData().gameStartAbsoluteTime;
    }

    public void putGameStartAbsoluteTime(long gameStartAbsoluteTime) {
        // Write-once: the time is stored only while the current value is 0 or negative. Later
        // calls are ignored until clearData resets it.
        if (getGameStartAbsoluteTime() <= 0) {
            getData().gameStartAbsoluteTime = gameStartAbsoluteTime;
            saveData();
        }
    }

    /**
     * 获取当前游戏seqNo
     */
    public int getSeqNo() {
        return getData().seqNo;
    }

    /**
     * 设置序列号并保存
     */
    public void putSeqNo(int seqNo) {
        getData().seqNo = seqNo;
        saveData();
    }

    public BitRateView.BitRateData getBitrateData() {
        return getData().bitRateData;
    }

    public void putBitrateData(BitRateView.BitRateData bitrateData) {
        getData().bitRateData = bitrateData;
        saveData();

    }

    public void putPushTimeUsed(long pushTimeUsed) {
        getData().pushTimeUsed = pushTimeUsed;
        saveData();
    }

    public long getPushTimeUsed() {
        return getData().pushTimeUsed;
    }

    public void putPushLastStopData(long pushLastStopData) {
        getData().pushLastStopData = pushLastStopData;
        saveData();
    }

    public long getPushLastStopData() {
        return getData().pushLastStopData;
    }

    // status
    public void putGameStatus(int status) {
        getData().gameStatus = status;
        saveData();
    }


    public int getGameStatus() {
        return getData().gameStatus;
    }

    private void saveData() {
        // The entire module is serialized on every save, and commit writes synchronously on the
        // calling thread.
        HTPrefsUtilMgr.getCommonPrefs().putJson(mKey, mLocalModule).commit();
    }

    /**
     * Loaded lazily once per instance. A missing entry yields defaults (seqNo 0), which are not
     * written until some setter runs. Logged on each load.
     */
    private LocalModule getData() {
        if (mLocalModule != null) {
            return mLocalModule;
        }

        mLocalModule = HTPrefsUtilMgr.getCommonPrefs().getJson(mKey, LocalModule.class);
        if (mLocalModule == null) {
            mLocalModule = new LocalModule();
        }
		Log.d("Local","gameId:"+mKey+"\ndata:"+ JSON.toJSONString(mLocalModule));
        return mLocalModule;
    }

    /**
     * 清空记录的数据
     */
    public void clearData() {
        HTPrefsUtilMgr.getCommonPrefs().remove(mKey).commit();
        // After this, getData finds no entry and starts again from LocalModule defaults.
        mLocalModule = null;
    }

    public void releaseMemory() {
        // Nothing is lost, because every setter has already committed. The next getter re-reads
        // the stored JSON.
        mLocalModule = null;
    }
}
