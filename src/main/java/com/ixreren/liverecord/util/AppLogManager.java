/*
 * Batches LogInfo entries in memory and uploads them through Api.uploadAppLog once the shared
 * timer's ticks show at least five minutes since startTimer or since the last timed upload. One
 * instance is kept in a static field, and its constructor registers it as an observer of a
 * TimerObservable whose callback, handleNewTime, drives the timed upload. setGetLogInfo must be
 * called before the interval first elapses, because handleNewTime calls the LogInterface directly.
 * startTimer sets the reference time the interval is measured from.
 */
package com.ixreren.liverecord.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixreren.liverecord.module.LogInfo;
import com.ixreren.liverecord.network.api.Api;
import com.ixreren.liverecord.network.api.SimpleOnHttpListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that collects LogInfo entries and uploads them once five minutes of timer ticks have
 * passed. The entries sent are removed only when the server answers with code 0, so entries from a
 * failed upload go out again with the next batch.
 */
public class AppLogManager implements TimerObserver {

    public static AppLogManager instance;
    /**
     * Upload interval in milliseconds: 1000 * 60 * 5 = 300000, which is five minutes.
     */
    private final int max_time = 1000 * 60 * 5;
    /**
     * Reference time in milliseconds for the interval. startTimer sets it, and it moves to each
     * tick that triggers an upload.
     */
    private long time;
    private LogInterface getLogInfo;
    private List<LogInfo> logInfos =new ArrayList<>();
    private TimerObservable timer;
    private Context context;
    private AppLogManager(Context context){
        timer = TimerObservable.newInstance();
        timer.registerObserver(this);
        this.context = context;
    }

    public void setGetLogInfo(LogInterface getLogInfo){
        this.getLogInfo = getLogInfo;
    }

    /**
     * Builds the instance on the first call only. Later calls ignore their context and return the
     * same object.
     */
    public static AppLogManager getInstance(Context context){
        if(instance== null){
            instance = new AppLogManager(context);
        }
        return instance;
    }

    public void addLogInfo(LogInfo logInfo){
        if(logInfo!=null){
            logInfos.add(logInfo);
        }
    }

    public void startTimer(){
        time = System.currentTimeMillis();
        timer.startToCount();
    }

    public void pauseTimer(){
        timer.pauseObservable();
    }

    public void resumeTimer(){
        timer.resumeObservable();
    }

    /**
     * Stops the timer and drops every queued entry without uploading it.
     */
    public void destroyTimer(){
        timer.destroyObservable();
        logInfos.clear();
    }


    @Override
    public void handleNewTime(long nowTime) {
        // Example: with time at 1,000,000, a tick at 1,300,000 gives 300000 >= max_time, so the
        // upload runs and time becomes 1,300,000. A tick at 1,299,999 does nothing.
        if((nowTime-time)>=max_time){
            Log.d("applog","5分钟到");
            time = nowTime;
            // The stream-speed entry is queued before the size check, so a tick can upload even
            // when nothing else was queued.
            LogInfo logInfo = getLogInfo.getStreamSpeedLog();
            if(logInfo!=null){
                logInfos.add(logInfo);
            }
            if(logInfos.size()>0){
                Log.d("applog","send...");
                send();
            }
        }
    }

    private void send(){
        // The request carries this copy, so entries added while it is out stay for the next upload.
        final List<LogInfo> sent = new ArrayList<>(logInfos);
        Api.uploadAppLog(context, sent, new SimpleOnHttpListener(){
            @Override
            public void onResponse(JSONObject jsonObject) {
                super.onResponse(jsonObject);
                try {
                    int code = jsonObject.getInt("code");
                    // Only code 0 removes the entries that were sent. Any other code, a JSON error
                    // or an error response leaves them queued for the next upload.
                    if(code ==0){
                        logInfos.removeAll(sent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }
        });
    }


    public interface LogInterface{
        LogInfo getStreamSpeedLog();
    }

    /**
     * Uploads the current queue at once, outside the timer, and runs even when the queue is empty,
     * unlike the timed path.
     */
    public void sendDirectly(){
        send();
    }

}
