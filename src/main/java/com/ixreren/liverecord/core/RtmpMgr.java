/*
 * Connects to an RTMP server and streams encoded audio and video through a DataSender. Encoder
 * callbacks wrap each frame with its timestamp and queue it for the sender. Connect, start-send,
 * stop-send, disconnect and thread shutdown are posted to a private HandlerThread, so they run one
 * at a time in the order they were posted. Connection results go to the handler passed to init.
 * The expected order is init, start, stream info, startSend, then stopSend, stop and release.
 */
package com.ixreren.liverecord.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.ixreren.test.rtmp;

public class RtmpMgr implements VideoEncoder.VideoFrameHandler, AudioEncoder.AudioFrameHandler, Handler.Callback {

    /**
     * Message codes handled by handleMessage on the worker thread; a code with no case is ignored.
     */
    static final int EVENT_START = 0;
    static final int EVENT_START_SEND = 1;
    static final int EVENT_STOP_SEND = 4;
    static final int EVENT_STOP = 5;
    static final int EVENT_RELEASE = 6;

    private String svrUrl;
    private int absoluteTimeMs;
    private int width;
    private int height;
    private int fps;
    private int channels;
    private int sampleRate;
    private int sampleBit;
    private boolean hasVideoInfo;
    private boolean hasAudioInfo;
    private boolean isRelease;

    /**
     * Reused by every getSendInfo call, so a buffer returned earlier is overwritten by the next
     * call.
     */
    private StringBuffer sendInfo = new StringBuffer();

    private rtmp mRtmp = new rtmp();
    private DataSender sender = new DataSender();
    Handler threadHandler;
    Handler mainHandler;

    HandlerThread handlerThread;

    /**
     * Must run before any call that posts a message, since threadHandler is created here; the
     * given handler receives connect results and is also handed to the sender.
     */
    public void init(Handler handler) {
        handlerThread  = new HandlerThread("RtmpMgr线程");
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper(), this);
        this.mainHandler = handler;
    }

    /**
     * Stores the URL and time, then connects on the worker thread; the outcome arrives later on
     * mainHandler, not as a return value.
     */
    public void start(String url, int absoluteTimeMs) {
        this.svrUrl = url;
        this.absoluteTimeMs = absoluteTimeMs;
        Log.w("zzh_send", "sendEmptyMessage: EVENT_START");
        threadHandler.sendEmptyMessage(EVENT_START);
    }

    public void setVideoInfo(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        hasVideoInfo = true;
        // Forwarded to the sender at once on the calling thread, unlike start and startSend, which
        // go through the worker thread.
        sender.initVideo(width, height, fps);
    }

    public void setAudioInfo(int channels, int sampleRate, int sampleBit) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.sampleBit = sampleBit;
        hasAudioInfo = true;
        sender.initAudio(channels, sampleRate, sampleBit);
    }

    public boolean startSend() {
        // Sending needs at least one stream described; with only audio or only video set, it still
        // goes ahead.
        if (!hasVideoInfo && !hasAudioInfo) {
            Log.w("zzh", "RtmpMgr hasVideoInfo:" + hasVideoInfo + " hasAudioInfo:" + hasAudioInfo);
            return false;
        }
        // The reset runs on the caller thread before the start message is posted, so it comes
        // before sender.start on the worker thread.
        sender.reset();
        Log.w("zzh_send", "sendEmptyMessage: EVENT_START_SEND");
        threadHandler.sendEmptyMessage(EVENT_START_SEND);
        return true;
    }

    public StringBuffer getSendInfo() {
        sendInfo.setLength(0);
        sendInfo.append("音频传输: 队列 size:").append(sender.getAudioQueueSize());
        sendInfo.append(" fps:").append(sender.getAudioSendFps()).append("\n");
        sendInfo.append("视频传输: 队列 size:").append(sender.getVideoQueueSize());
        sendInfo.append(" fps:").append(sender.getVideoSendFps());
        return sendInfo;
    }


    public void stopSend() {
        threadHandler.sendEmptyMessage(EVENT_STOP_SEND);
    }

    public void stop() {
        threadHandler.sendEmptyMessage(EVENT_STOP);
    }

    @Override
    public void onVideoFrame(byte[] buf, long timestamp) throws InterruptedException {
        // Runs on the encoder's thread; the chunk and its timestamp are wrapped and queued for the
        // sender to transmit.
        sender.addVideoQueue(new Data(buf, timestamp));
    }


    @Override
    public void onAudioFrame(byte[] buf, long timestamp) throws InterruptedException {
        sender.addAudioQueue(new Data(buf, timestamp));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Cases run on the worker thread in posting order, so a start posted before startSend
        // finishes connecting before sending begins.
        switch (msg.what) {
            case EVENT_START:
                Log.w("zzh_send", "handleMessage: EVENT_START");
                int ret = mRtmp.connectServer(svrUrl, absoluteTimeMs);
                if (ret == 0) {//连接RTMP服务器成功
                    // mainHandler gets MSG_START_SUCCESS on success. On failure it gets
                    // MSG_START_FAILED with the nonzero connect result in arg1.
                    this.mainHandler.sendEmptyMessage(Constant.MSG_START_SUCCESS);
                } else {//连接RTMP服务器失败，可能url地址错误
                    this.mainHandler.obtainMessage(Constant.MSG_START_FAILED, ret, 0).sendToTarget();
                }
                Log.d("zzh_send", "start RtmpMgr");
                break;
            case EVENT_START_SEND:
                Log.w("zzh_send", "handleMessage: EVENT_START_SEND");
                sender.start(mRtmp, mainHandler);
                Log.d("zzh_send", "start send RtmpMgr");
                break;
            case EVENT_STOP_SEND:
                if (sender != null) {
                    sender.stop();
                }
                Log.d("zzh_send", "stop send RtmpMgr");
                break;
            case EVENT_STOP:
                Log.d("zzh_send", "stop RtmpMgr");
                if (mRtmp != null) {
                    mRtmp.disconnect();
                }
                break;
            case EVENT_RELEASE:
                // Quitting ends the worker looper; messages still pending or posted later are not
                // handled.
                handlerThread.quit();
                break;
            default:
                break;
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    public long getUpSpeed() {
        // Reports 0 when there is no sender; otherwise the value comes straight from DataSender.
        return sender == null ? 0 : sender.sendSpeed();
    }

    public long getUpDataSize() {
        return sender == null ? 0 : sender.getDataSize();
    }

    public void addDelay() {
        if (sender != null) sender.addDelay();
    }

    /**
     * Only posts the quit, so a stop posted earlier is still handled first because messages run in
     * order.
     */
    public void release() {
        isRelease = true;
        if (null != threadHandler) {
            threadHandler.sendEmptyMessage(EVENT_RELEASE);
        }
    }

}
