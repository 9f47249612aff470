package com.ixreren.liverecord.core;

/**
 * Called once per frame; may block, and throws InterruptedException to stop.
 */
public interface FrameListener {
    /**
     * 每一帧回调
     * @param data
     * @param w
     * @param h
     * @param pts
     */
    void onFrame(byte[]data, int w, int h, long pts) throws InterruptedException;
}
