/*
 * Sends encoded audio and video frames to an rtmp connection on its own thread, keeping the two
 * streams in timestamp order. Encoder threads feed two bounded queues through addVideoQueue and
 * addAudioQueue, and wait on a lock object while their queue is full. The sender thread drains the
 * queues and notifies those locks once a queue holds fewer than 3 entries. initVideo and initAudio
 * must be called before start, because run passes their values to rtmp when it begins. run
 * discards video up to the first IDR frame, then sends each stream in turn by timestamp and posts
 * failures and recoveries to mainHandler.
 */
package com.ixreren.liverecord.core;

import android.os.Handler;
import android.util.Log;

import com.ixreren.test.rtmp;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 数据发送线程，音视频编码分开后，需要一个线程来完成视频对齐，以及发送
 *
 * 处理策略:
 * 1. 确保队列不空时，再进行对齐操作
 * 2. 视频落后音频过多时，视频进行丢帧处理，直到遇到时间接近的IDR帧
 * 3. 音频不丢帧
 * 4. 不管如何，视频首帧必须是IDR帧
 *
 */

public class DataSender implements Runnable {

    private static final String TAG = "DataSender";

    private static final boolean isOpenLog = false;

    private BlockingQueue<Data> audioDataQueue = new LinkedBlockingQueue<Data>(Constant.CFG_SEND_AQUEUE_SIZE);
    private BlockingQueue<Data> videoDataQueue = new LinkedBlockingQueue<Data>(Constant.CFG_SEND_VQUEUE_SIZE);
    private Handler mainHandler;
    private rtmp mRtmp;
    private int videoWidth;
    private int videoHeight;
    private int videoFps;

    private int audioChannels;
    private int audioSampleRate;
    private int audioSampleBit;

    private boolean isVideoLocked = false; // 是否由于视频队列满而阻塞
    private Object videoQueueFullLock = new Object();
    /**
     * Snapshot refreshed only by unlockVideoQueue on the sender thread, so the getter reports the
     * size at the last check rather than a live count.
     */
    private int videoQueueSize;
    private boolean isAudioLocked = false;
    private Object audioQueueFullLock = new Object();
    private int audioQueueSize;

    public void initAudio(int channels, int sampleRate, int sampleBit) {
        this.audioChannels = channels;
        this.audioSampleRate = sampleRate;
        this.audioSampleBit = sampleBit;
    }

    public void initVideo(int videoWidth, int videoHeight, int videoFps) {
        this.videoHeight = videoHeight;
        this.videoWidth = videoWidth;
        this.videoFps = videoFps;
    }

    public void reset() {
        audioDataQueue.clear();
        videoDataQueue.clear();
    }

    public void start(rtmp mRtmp, Handler mainHandler) {
        this.mainHandler = mainHandler;
        this.mRtmp = mRtmp;
        thread = new Thread(this, "数据传输线程");
        thread.start();
    }

    private long startDataSize;
    private long sendDataSize;

    /**
     * 获取视频队列大小, 如果为 0 说明没拉到数据
     */
    public int getVideoQueueSize() {
        return videoQueueSize;
    }

    public void addVideoQueue(Data data) throws InterruptedException {
        if (videoDataQueue.size() >= Constant.CFG_SEND_VQUEUE_SIZE) {
            isVideoLocked = true;
            synchronized (videoQueueFullLock) {
                // A single wait with no re-check of the size: the producer continues once
                // unlockVideoQueue notifies, after the sender has drained the queue below 3
                // entries.
                videoQueueFullLock.wait();
            }
            isVideoLocked = false;
        }

        // 如果 audio queue 被锁，等待其解锁
        if (isAudioLocked) {
            synchronized (audioQueueFullLock) {
                // Checked again under the monitor: addAudioQueue clears the flag while holding
                // this lock, so a video producer arriving later does not wait for a notify that
                // already happened.
                if(isAudioLocked) {
                    audioQueueFullLock.wait();
                }
            }
        }

        videoDataQueue.put(data);
    }

    /**
     * 获取音频队列大小, 如果为 0 说明没拉到数据
     */
    public int getAudioQueueSize() {
        return audioQueueSize;
    }

    public void addAudioQueue(Data data) throws InterruptedException {
        // 音频队列满时等待发送线程消费
        if (audioDataQueue.size() >= Constant.CFG_SEND_AQUEUE_SIZE) {
            isAudioLocked = true;
            synchronized (audioQueueFullLock) {
                try {
                    // Woken by unlockAudioQueue's notifyAll once the sender has drained the audio
                    // queue below 3 entries.
                    audioQueueFullLock.wait();
                } finally {
                    // also when a stop interrupts the wait, or the next push's video waits forever
                    isAudioLocked = false;
                }
            }

            // 把所有锁音频队列的,唤醒
            synchronized (audioQueueFullLock) {
                // Wakes every thread waiting on audioQueueFullLock, including video producers held
                // at the audio check in addVideoQueue.
                audioQueueFullLock.notifyAll();
            }

        }
        audioDataQueue.put(data);
    }

    private Thread thread     = null;
    boolean        isRunning  = false;
    // 最近一次发送是否成功
    private boolean isGood;

    @Override
    public void run() {
        try {
            mRtmp.setVideoInfo(videoWidth, videoHeight, videoFps);
            mRtmp.setAudioInfo(audioChannels, audioSampleRate, audioSampleBit);

            isRunning = true;
            startTime = System.currentTimeMillis();
            startDataSize = 0;
            sendDataSize = 0;
            Data videoData = null;
            Data audioData = null;
            Data videoDataNext = null;
            Data audioDataNext = null;

            // checkIFrame sends SPS and PPS units as they pass, and only an IDR ends this loop;
            // other frames are discarded.
            for (; isRunning; ) {
                // 等待 IDR 帧出现，出现后才实时发送数据
                Data data = videoDataQueue.poll(100, TimeUnit.MILLISECONDS);
                if (data == null) {
                    // Audio before the IDR is dropped anyway. Emptying a full queue here wakes its
                    // producer and the video producer held back behind it.
                    audioDataQueue.clear();
                    unlockAudioQueue();
                    continue;
                }
                Log.d("zzh", "video take:" + data.timestamp);
                boolean isIFrame = checkIFrame(data);

                unlockVideoQueue();

                if (isIFrame) {
                    break;
                }
            }

            // 清空音频，从 idr 帧开始采集
            audioDataQueue.clear();
            unlockAudioQueue();

            // Timestamp of the last audio frame sent; while it is 0, the drop check below cannot
            // fire for non-negative video timestamps.
            long preAudioTimestamp = 0;
            // 是否处于持续丢视频帧状态
            boolean isDroppingVideo = false;

            //每次取两个， 一发一候补
            for (; isRunning; ) {

                if (audioData == null) {
                    audioData = audioDataQueue.poll();
                }

                if (videoData == null) {
                    videoData = videoDataQueue.poll();
                }

                if (audioData != null && videoData != null)
                    break;
            }

            // A frame is sent only once its stream's next frame is held, and on equal timestamps
            // audio goes first. Example: video at 2,000,000 and audio at 2,040,000, not dropping,
            // with a next video frame held, sends the video frame.
            for (; isRunning; ) {

                if (audioDataNext == null) {
                    audioDataNext = audioDataQueue.poll();
                }

                if (videoDataNext == null) {
                    videoDataNext = videoDataQueue.poll();
                }

                if (videoData.timestamp < audioData.timestamp) {
                    /**
                     * 丢帧逻辑:
                     * 如果前一个音频帧的时间比当前视频超前 5000000 以上，则开始丢视频，
                     * 直到遇到与上一个音频时间差小于 1000000 的 IDR 帧
                     */
                    if (isDroppingVideo ||
                            preAudioTimestamp > videoData.timestamp + 1000 * 1000 * 5
                    ) {
                        // Example: last audio at 9,000,000 and video at 3,500,000 gives 9,000,000
                        // > 8,500,000, so dropping starts and stays on across passes until an IDR
                        // close to the audio turns up.
                        isDroppingVideo = true;
                        // The loop also ends when no successor is queued: a held successor
                        // then replaces the dropped frame. isDroppingVideo stays true, so
                        // dropping resumes on the next pass.
                        do {
                            // A frame counts as IDR only with a four-byte 00 00 00 01 start code
                            // followed by NAL type 5, the same test checkIFrame uses.
                            boolean isIdr = (videoData.buf[4] & 0x1F) == 5 &&
                                    videoData.buf[0] == 0x00 && videoData.buf[1] == 0x00 &&
                                    videoData.buf[2] == 0x00 && videoData.buf[3] == 0x01;
                            // The gap is taken in either direction: with last audio at 9,000,000,
                            // an IDR at 8,200,000 (gap 800,000) ends dropping and is sent on a
                            // later pass.
                            if (isIdr && Math.abs(preAudioTimestamp - videoData.timestamp) < 1000 * 1000) {
                                isDroppingVideo = false;
                                break;
                            }
                            Log.w(TAG, "h264 视频丢帧...");
                            Data data = videoDataQueue.poll();
                            if (data != null) {
                                // With no successor held, the polled frame only fills
                                // videoDataNext; the current frame is replaced on the following
                                // pass of the do loop.
                                if (videoDataNext == null) {
                                    videoDataNext = data;
                                } else {
                                    videoData = videoDataNext;
                                    videoDataNext = data;
                                }
                            } else if (videoDataNext != null) {
                                videoData = videoDataNext;
                                videoDataNext = null;
                            }
                        } while (videoDataNext != null);
                    } else if (videoDataNext != null) {
                        // With no successor held yet, nothing is sent and the same frame is
                        // compared again next pass.
                        sendVideo(videoData);
                        videoData = videoDataNext;
                        videoDataNext = null;
                    }

                } else if (audioDataNext != null) {
                    // 音频视频对齐
                    preAudioTimestamp = audioData.timestamp;

                    sendAudio(audioData);

                    audioData = audioDataNext;
                    audioDataNext = null;

                }

                if (videoDataNext == null && audioDataNext == null) {
                    // Sleeps only when neither stream has a next frame, so a backlog is drained
                    // without pauses.
                    Thread.sleep(5);
                }

                // Each addDelay call adds one 500 ms pause; three calls pause three successive
                // passes, 1.5 s in all, while the queues keep filling.
                if (delayTime > 0){
                    delayTime--;
                    Thread.sleep(500);
                }

                unlockAudioQueue();
                unlockVideoQueue();
            }
        } catch (InterruptedException e) {
            // 线程被中断，停止发送
        }

        reset();
    }

    private void unlockVideoQueue() {
        videoQueueSize = videoDataQueue.size();
        // Producers are released only after the queue drains to 2 frames or fewer; notify wakes a
        // single waiting thread.
        if (isVideoLocked && videoQueueSize < 3) {
            synchronized (videoQueueFullLock) {
                videoQueueFullLock.notify();
            }
        }
    }

    private void unlockAudioQueue() {
        audioQueueSize = audioDataQueue.size();
        if (isAudioLocked && audioQueueSize < 3) {
            synchronized (audioQueueFullLock) {
                audioQueueFullLock.notifyAll();
            }
        }
    }

    /**
     * 发送视频数据
     *
     * @param data
     */
    private final void sendVideo(Data data) {
        // A negative result counts as a failure; only successful sends add to sendDataSize, while
        // printVideoFps counts every call.
        int result = mRtmp.sendVideo(data.buf, data.timestamp);
        // MSG_SEND_FAILED carries the negative result in arg1. MSG_SEND_SUCCESS follows the first
        // success after a failure, and also the very first success, since isGood starts false.
        if (result < 0) {
            isGood = false;
            // 3: 发送失败
            mainHandler.obtainMessage(Constant.MSG_SEND_FAILED, result, 0).sendToTarget();
        } else {
            if (!isGood) {
                isGood = true;
                // 4: 发送恢复
                mainHandler.sendEmptyMessage(Constant.MSG_SEND_SUCCESS);
            }
            sendDataSize += data.buf.length;
        }
        printVideoFps();
    }

    /**
     * 发送音频数据
     *
     * @param data
     */
    private final void sendAudio(Data data) {
        int result = mRtmp.sendAudio(data.buf, data.timestamp);
        // Shares isGood with sendVideo, so recovery is reported on the first success in either
        // stream after a failure in either.
        if (result < 0) {
            isGood = false;
            // 3: 发送失败
            mainHandler.obtainMessage(Constant.MSG_SEND_FAILED, result, 0).sendToTarget();
        } else {
            if (!isGood) {
                isGood = true;
                // 4: 发送恢复
                mainHandler.sendEmptyMessage(Constant.MSG_SEND_SUCCESS);
            }
            sendDataSize += data.buf.length;
        }
        printAudioFps();
    }

    private boolean checkIFrame(Data data) {
        // Needs at least 5 bytes; frames with a three-byte start code return false without being
        // sent.
        if (data.buf[0] != 0x00 || data.buf[1] != 0x00 || data.buf[2] != 0x00 || data.buf[3] != 0x01) {
            return false;
        }

        boolean isIdr = false;

        // The low 5 bits of the first NAL byte give the H.264 unit type: SPS (7) and PPS (8) are
        // sent and printed, IDR (5) is sent and ends the wait, other types are not sent.
        switch (data.buf[4] & 0x1F) {
            case 7:
                sendVideo(data);
                ByteHelper.print(data.buf);
                break;
            case 8:
                sendVideo(data);
                ByteHelper.print(data.buf);
                break;
            case 5:
                isIdr = true;
                sendVideo(data);
                break;
        }

        return isIdr;
    }

    private long videoCount = 0;
    private long videoStartTime = 0;
    private float videoSendFps;

    public float getVideoSendFps() {
        return videoSendFps;
    }

    private void printVideoFps() {
        videoCount++;
        if (videoStartTime == 0) {
            videoStartTime = System.currentTimeMillis();
        }
        if (videoCount % 50 == 0) {
            // Averages over the whole run since the first send, refreshed every 50 frames: the
            // 50th frame 2,000 ms after the first gives 50 * 1000 / 2000 = 25.
            videoSendFps = videoCount * 1000.f / (System.currentTimeMillis() - videoStartTime);
        }
    }

    private long audioCount = 0;
    private long audioStartTime = 0;
    private float audioSendFps;

    public float getAudioSendFps() {
        return audioSendFps;
    }

    private void printAudioFps() {
        audioCount++;
        if (audioStartTime == 0) {
            audioStartTime = System.currentTimeMillis();
        }
        if (audioCount % 500 == 0) {
            audioSendFps = audioCount * 1000.f / (System.currentTimeMillis() - audioStartTime);
        }
    }

    public void stop() {
        // The interrupt wakes the sender thread out of poll or sleep; only that thread is
        // interrupted.
        isRunning = false;
        if (thread != null)
            thread.interrupt();
        thread = null;
    }

    private long startTime;

    public long sendSpeed() {
        long speed = 0;
        if (!isRunning) {
            return 0;
        }
        long endTime = System.currentTimeMillis();
        long dTime = endTime - startTime;
        try{
            // Bytes per second since the previous call: 300,000 bytes over 1,500 ms gives 200,000.
            // Two calls in the same millisecond make dTime 0, the division throws, speed stays 0
            // and the window still restarts.
            speed = (sendDataSize - startDataSize) * 1000 / dTime;
        }catch (ArithmeticException e){
            e.printStackTrace();
        }
        startDataSize = sendDataSize;
        startTime = endTime;
        return speed;
    }

    public long getDataSize() {
        return sendDataSize;
    }

    // 每次调用让发送线程额外暂停一次
    private int delayTime = 0;
    public void addDelay(){
        delayTime ++;
    }
}
