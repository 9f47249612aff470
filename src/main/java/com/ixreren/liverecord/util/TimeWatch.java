package com.ixreren.liverecord.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Time watcher to record a duration for an interest phase in the pipeline
 */
public class TimeWatch {

    /**
     * the base part of duration
     */
    long mBaseDuration = 0;

    /**
     * the time when timewatch started
     */
    long mStartTime = 0;

    /**
     * the duration
     */
    long mDuration = 0;

    /**
     * the total duration
     */
    long mTotalDuration = 0;

    /**
     * whether the phase succeed or fail
     */
    boolean succeed = false;

    /**
     * whether the phase is running
     */
    boolean running = false;

    public TimeWatch() {
    }

    /**
     * startTime must come from SystemClock.elapsedRealtime(), because pause and stop subtract from
     * that clock.
     */
    public TimeWatch(long startTime) {
        running = true;
        mStartTime = startTime;
    }

    /**
     * whether this phase successed
     * @return true if if succeed
     */
    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    /**
     * check if the time watch is running
     * @return the running status.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * get the duration for this phase
     * @return time duration for the phase
     */
    public long getDuration() {
        if (running) {
            stop(false);
        }
        return mDuration;
    }

    /**
     * get the total duration for this phase
     * @return time duration for the phase
     */
    public long getTotalDuration() {
        // Reading a running watch stops it and records success as false.
        if (running) {
            stop(false);
        }
        Log.d("watch","totalDuration:"+mTotalDuration);
        return mTotalDuration;
    }

    /**
     * start the time watch
     */
    public void start() {
        running = true;
        // Calling start while already counting keeps the earlier start time.
        if (mStartTime <= 0) {
            mStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * pause the time watch
     */
    public void pause() {
        // Adds the current segment to the base. For example, started at 1000 and paused at 4000
        // gives a base of 3000. running stays true.
        if (mStartTime > 0) {
            mBaseDuration += (SystemClock.elapsedRealtime() - mStartTime);
        }
        mStartTime = 0;
    }

    /**
     * get the time base
     * @return the time base
     */
    public long getBase() {
        return mBaseDuration;
    }

    /**
     * stop the time watch with the succeed status
     * @param bSucceed true if success
     */
    public void stop(boolean bSucceed) {
        running = false;
        // When the watch was never started, nothing changes, and mDuration keeps its previous
        // value.
        if (mStartTime > 0 || mBaseDuration > 0) {
            succeed = bSucceed;
            if (mStartTime <= 0) {
                mDuration = mBaseDuration;
            } else {
                // For example, base 3000, restarted at 10000 and stopped at 12000 gives 5000.
                mDuration = SystemClock.elapsedRealtime() - mStartTime + mBaseDuration;
            }
            // The total sums every stop. Start and base are cleared so the next start begins a new
            // phase.
            mTotalDuration += mDuration;
            mStartTime = 0;
            mBaseDuration = 0;
        }
    }
}
