/*
 * Totals uploaded data across push sessions. pushLastStopData holds the saved sum of finished
 * sessions, and the attached live view adds the running session's getUpDataSize. startPush
 * attaches the view, and stopPush adds its amount into the sum, saves the sum and detaches the
 * view.
 */
package com.ixreren.liverecord.bll;

import android.util.Log;

import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.local.LocalManager;

/**
 * 流量处理
 */
class LiveRecordDataService {
    private final LocalManager localManager;
    private ILiveView liveView;

    private long pushLastStopData;

    public LiveRecordDataService(LocalManager localManager) {
        this.localManager = localManager;
        pushLastStopData = localManager.getPushLastStopData();
        Log.w("zzh", "get data 流量:" + pushLastStopData);
    }

    public boolean startPush(ILiveView liveView) {
        if (liveView == null) {
            Log.e("zzh", "startPush liveView == null");
            return false;
        }
        this.liveView = liveView;
        return true;
    }

    public boolean stopPush() {
        if (liveView == null) {
            Log.e("zzh", "stopPush liveView == null");
        }
        if (liveView != null) {
            // 记录流量
            pushLastStopData += liveView.getUpDataSize();
        }
        // 存储本地
        Log.w("zzh", "save data 流量:" + pushLastStopData);
        localManager.putPushLastStopData(pushLastStopData);

        liveView = null;
        return true;
    }

    /**
     * Example: a saved sum of 5,000 and 1,200 in the running session give 6,200. After stopPush
     * the saved sum is 6,200 and no view is attached.
     */
    public long getTotal() {
        if (liveView == null) {
            return pushLastStopData;
        }
        long data = 0;
        if (liveView != null) {
            data = liveView.getUpDataSize();
        }
        return pushLastStopData + data;
    }
}
