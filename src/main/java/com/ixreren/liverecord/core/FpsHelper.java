/*
 * Counts tick calls in windows of about one second, zeroing the count once more than 1000 ms have
 * passed since a window began.
 */
package com.ixreren.liverecord.core;

import android.util.Log;

/**
 * 统计每秒帧数
 */
public class FpsHelper {

    private int priority = Log.DEBUG;

    private String name;
    private long   startTime = 0;
    private int    fps       = 0;

    public FpsHelper(String name) {
        this.name = name;
    }

    public void setLogPriority(int priority) {
        this.priority = priority;
    }

    public void tick() {
        fps++;
        long current = System.currentTimeMillis();

        // A startTime of 0 marks no open window, so the tick after a reset opens the next one.
        if (startTime <= 0) {
            startTime = current;
        } else if (current - startTime > 1000) {
            fps = 0;
            startTime = 0;
        }
    }
}
