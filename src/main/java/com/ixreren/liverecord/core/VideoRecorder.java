/*
 * Runs a capture thread that pulls frames from a bound LiveCamera at a target frame rate, gives
 * each frame a timestamp relative to the recording start, and passes it to the VideoEncoder. Call
 * setVideoEncoder before startRecord, because the worker calls videoEncoder.start() right away.
 * The worker runs start, then the fetch loop, then stop. The running flag is the shared stop
 * signal. stopRecord clears it, interrupts the worker and waits for it, so the encoder has been
 * stopped when stopRecord returns. setCatch asks the worker to save the next delivered frame to a
 * file.
 */
package com.ixreren.liverecord.core;

import android.util.Log;

import com.ixreren.liverecord.ui.LiveApplication;

import java.io.File;

public class VideoRecorder {
    private static final String TAG     = "VideoRecorder";
    private static final boolean isOpenLog = false;


    private VideoEncoder videoEncoder;

    private LiveCamera dataSrc;

    private Thread worker;
    private boolean running;
    private long presentationTimeMs;
    private long preTimestamp;

    private int fps = 15;
    /**
     * Frame period in milliseconds, using integer division: at 15 fps, 1000/15 gives 66.
     */
    private int delayTime = 1000/fps;
    /**
     * One-shot request flag; the worker clears it before saving, so only one frame is written per
     * setCatch call.
     */
    private boolean isCatchPic = false;




    public void bindDataSrc(LiveCamera src) {
        this.dataSrc = src;
    }

    public void setFps(int fps){
        this.fps=fps;
        // The period is recomputed with the same integer division, so fps 30 gives 33 ms and fps 0
        // throws ArithmeticException.
        delayTime = 1000/fps;
    }

    public void setVideoEncoder(VideoEncoder videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    public void startRecord(long presentationTimeMs) {
        this.presentationTimeMs = presentationTimeMs;
        // A new recording's timestamps start again from its own origin.
        preTimestamp = 0;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                videoEncoder.start();
                fetchVideoFromDevice();
                videoEncoder.stop();
            }
        }, "视频采集线程");
        // Set before the thread starts, so the worker's first loop test already sees true.
        running = true;
        worker.start();
    }

    public void stopRecord() {
        // Cleared before the interrupt, so any sleep or onFrame wait the interrupt breaks is
        // followed by a loop exit. The join then waits for videoEncoder.stop().
        running = false;
        if (worker != null) {
            worker.interrupt();
            try {
                worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            worker = null;
        }
    }

    public void setCatch() {
        isCatchPic = true;
    }

    private void fetchVideoFromDevice() {
        FpsHelper fpsHelper = new FpsHelper("视频采集");
        byte[] frame = null;
        long preTick = System.currentTimeMillis();

        while (running) {


            videoEncoder.setEventString4Thread();
            // running is checked again after each encoder call, so a stop request takes effect
            // between steps rather than only at the top of the loop.
            if (!running) break;
            videoEncoder.setScoreboardParameter4Thread(1);
            if (!running) break;
            videoEncoder.setScoreboardParameter4Thread(2);
            if (!running) break;
            videoEncoder.setScoreboardParameter4Thread(3);
            if (!running) break;

            long currentTime = System.currentTimeMillis();
            // even timestamp, kept between 20ms and 160ms after the previous frame
            long timestamp = (currentTime - presentationTimeMs) & 0xFFFFFFFE;
            // Example with preTimestamp 1000: a raw value of 1006 becomes 1020 and a raw 1300
            // becomes 1160. The int mask -2 widens to a long with every bit set except bit 0, so
            // it only clears the lowest bit.
            if (timestamp - preTimestamp < 20) {
                timestamp = preTimestamp + 20;
            } else if (timestamp - preTimestamp > 160) {
                timestamp = preTimestamp + 160;
            }

            if (dataSrc != null) {
                // The previous array is passed back in. A null result skips this cycle and leaves
                // preTimestamp unchanged.
                frame = dataSrc.getImageFrame(frame, videoEncoder);

                if (frame != null) {
                    if (isCatchPic) {
                        isCatchPic = false;
                        File file = FileHelper.saveBytes(frame);
                        if (file != null) {
                            LiveApplication.showMsg("以保持截图:" + file.getName());
                        }
                    }
                    try {
                        // preTimestamp only advances when a frame is actually delivered, so the
                        // clamp is always measured from the last encoded frame.
                        preTimestamp = timestamp;

                        if (videoEncoder != null) {
                            // Milliseconds are turned into microseconds, so 1160 becomes
                            // 1,160,000.
                            videoEncoder.onFrame(frame, 0, frame.length, timestamp * 1000);
                        }

                    } catch (InterruptedException e) {
                        Log.w("recdev", "InterruptedException VideoRecorder");
                    }
                }
            }

            if (!running) break;
            try {
                // Example with delayTime 66: if 40 ms have passed since preTick, the worker sleeps
                // 26 ms; if 90 ms have passed, diffTime is -24, there is no sleep, and preTick is
                // set to now.
                long diffTime = delayTime - (System.currentTimeMillis() - preTick);
                // The next period starts when this sleep ends.
                preTick = System.currentTimeMillis() + Math.max(diffTime, 0);
                if (diffTime > 0) {
                    Thread.sleep(diffTime);
                }
            } catch (InterruptedException e) {
                Log.w("recdev", "InterruptedException VideoRecorder sleep");
            }

            fpsHelper.tick();
        }
    }

    public int getWidth() {
        // These defaults are used while no camera is bound.
        return dataSrc != null ? dataSrc.getWidth() : Constant.DEF_VWIDTH;
    }

    public int getHeight() {
        return dataSrc != null ? dataSrc.getHeight() : Constant.DEF_VHEIGHT;
    }

    public int getFps() {
        return fps;
    }
}
