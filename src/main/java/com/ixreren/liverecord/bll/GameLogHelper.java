/*
 * Feeds game-specific entries into the AppLogManager singleton. There are three kinds: crash
 * reports from the uncaught-exception callback, stream-speed samples that AppLogManager requests
 * through getStreamSpeedLog, and event entries added by addEventLogInfo. Each entry is tagged with
 * the game id, and all except crash reports also carry the current bit-rate data from
 * GameStatusInfo. start must be called with the control center to begin the timer and crash
 * capture, and stop ends both.
 */
package com.ixreren.liverecord.bll;

import android.content.Context;

import com.ixreren.liverecord.module.LogInfo;
import com.ixreren.liverecord.util.AppLogManager;
import com.ixreren.liverecord.util.ILogManager;
import com.ixreren.liverecord.util.LogManager;
import com.ixreren.liverecord.util.UncaughtCallback;

/**
 * 日志相关
 */
class GameLogHelper implements AppLogManager.LogInterface, UncaughtCallback {

    private final AppLogManager appLogManager;
    private final ILogManager logManager;

    private final GameStatusInfo gameStatusInfo;
    private ICtrlCenter ctrlCenter;

    public GameLogHelper(Context context, GameStatusInfo gameStatusInfo) {

        this.gameStatusInfo = gameStatusInfo;

        // Registers this object as the AppLogManager callback, so stream-speed entries come from
        // getStreamSpeedLog.
        appLogManager = AppLogManager.getInstance(context);
        appLogManager.setGetLogInfo(this);

        logManager = LogManager.getManager(context);
    }

    /**
     * ctrlCenter is set before the timer starts. Until then, getStreamSpeedLog returns null.
     */
    public void start(ICtrlCenter ctrlCenter) {

        this.ctrlCenter = ctrlCenter;

        appLogManager.startTimer();
        logManager.registerUncaughtCallBack(this);

    }

    public void stop() {
        appLogManager.destroyTimer();
        logManager.unRegisterUncaughtCallBack(this);

    }


    /////////////////////// 接口实现，异常收集///////////////////////////////////////
    @Override
    public void onUncaught(String msg) {
        // 处理异常，立即发送
        LogInfo logInfo = new LogInfo();
        logInfo.TraceId = gameStatusInfo.gameId;
        logInfo.LogLevel = LogInfo.LogLvl_Exception;
        logInfo.Type = LogInfo.TYPE_CRASH;
        logInfo.Reason = msg;
        appLogManager.addLogInfo(logInfo);
        // The crash entry is queued and then sent at once with sendDirectly, instead of waiting
        // for a later send.
        appLogManager.sendDirectly();
    }

    //////////////////////// 推流速率收集//////////////////////////////////////////////
    @Override
    public LogInfo getStreamSpeedLog() {
        // No sample is produced unless a push is running, so AppLogManager gets null before start
        // and between push sessions.
        if (ctrlCenter == null || !ctrlCenter.isPush()) {
            return null;
        }
        LogInfo data = new LogInfo();
        data.TraceId = gameStatusInfo.gameId;
        data.LogLevel = LogInfo.LogLvl_Point;
        data.Type = LogInfo.TYPE_CAPS;
        data.SubType = LogInfo.SPEED;
        data.StreamSpeed = ctrlCenter.getStreamSpeed();
        // Bit rate and resolution come from GameStatusInfo's current bit-rate data, not from the
        // control center.
        data.Rate = gameStatusInfo.getBitRateData().bitRate;
        data.Resolution = gameStatusInfo.getBitRateData().resolutionStr;

        return data;
    }

    /**
     * 各种collect 操作
     */
    public void addEventLogInfo(int type) {
        LogInfo logInfo = new LogInfo();
        logInfo.TraceId = gameStatusInfo.gameId;
        // The hundreds digit picks the category. 305 gives 3, a point-level TYPE_CAPT entry, and
        // 412 gives 4, an exception-level TYPE_EXPS entry. Any other value leaves Type and
        // LogLevel unset and still records SubType.
        switch (type / 100) {
            case 3: // 监控
                logInfo.Type = LogInfo.TYPE_CAPT;
                logInfo.LogLevel = LogInfo.LogLvl_Point;
                break;
            case 4: // 操作
                logInfo.Type = LogInfo.TYPE_EXPS;
                logInfo.LogLevel = LogInfo.LogLvl_Exception;
                break;
            default:
                break;
        }
        logInfo.SubType = type;
        logInfo.Rate = gameStatusInfo.getBitRateData().bitRate;
        logInfo.Resolution = gameStatusInfo.getBitRateData().resolutionStr;
        appLogManager.addLogInfo(logInfo);

        // Game end sends the queue immediately, so the final entries go out together with it.
        if (type == LogInfo.GAME_END) {
            appLogManager.sendDirectly();
        }

    }

}
