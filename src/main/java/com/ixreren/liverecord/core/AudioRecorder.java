/*
 * Captures mono 16-bit PCM from the microphone on its own thread and passes fixed-size buffers
 * with smoothed timestamps to a FrameListener such as AudioEncoder. init must run first: it picks
 * the first sample rate the device accepts and creates the AudioRecord and read buffer.
 * startRecord starts the mic and the capture thread, stopRecord stops both and allows a later
 * startRecord, and release frees the mic. The capture loop also counts frames per second, which
 * getAudioFrameRate reports.
 */
package com.ixreren.liverecord.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecorder {
    private static final String TAG = "AudioRecorder";

    private static final boolean isOpenLog = false;

    /** 麦克风直播 录音器. */
    private AudioRecord mic;
    /**
     * volatile because stopRecord clears it from the caller's thread while the capture loop reads
     * it, and the loop clears it itself when a read fails.
     */
    private volatile boolean aloop;
    private Thread aworker;

    /** 描述采样率, 编码比特数, 编码通道数信息.   */
    private int asampleRate;
    private int achannel;
    private int asampleBit;

    /** 每秒采集的音频帧数.
     */
    private int audioFrameRate;
    /**
     * Frames counted in the current one-second window; moved into audioFrameRate when the window
     * closes.
     */
    private int audioFrameSize;

    /**
     * 是否重置帧率统计.
     */
    private boolean reset = true;

    private long time;
    private FrameListener frameListener;

    /** 成功开启录音的次数. */
    private int startCount;
    //上一帧的时间戳(毫秒)
    private long preTimestamp;

    /**
     * Wall-clock origin in ms; every frame timestamp is measured from it.
     */
    private long presentationTimeMs;

    /** 码率. */
    private int bitRate;


    /**
     * Tries 44100, 22050, 11025 and then 16000 Hz, and keeps the first AudioRecord that reaches
     * STATE_INITIALIZED. If none does, mic and abuffer stay null, so startRecord returns false and
     * getFrameBufferSize returns -1.
     */
    public void init() {
        int[] temp = {
                44100,//备选1
                22050,//备选2
                11025,//备选3
                16000,//备选4
        };

        for (int sampleRate : temp) {
            //1.1遍历备选采样率
            int sampleBit = AudioFormat.ENCODING_PCM_16BIT;
            // Format and channel mask are fixed here, so the branches below always give bSamples
            // 16 and nChannels 1.
            int channels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            //1.2 比特数
            int bSamples = 8;
            if (sampleBit == AudioFormat.ENCODING_PCM_16BIT) {
                bSamples = 16;
            }
            //1.3 通道数
            int nChannels = 2;
            if (channels == AudioFormat.CHANNEL_CONFIGURATION_MONO) {
                nChannels = 1;
            }

            //1.4 最小buffer大小的两倍
            int bufferSize = 2 * AudioRecord.getMinBufferSize(sampleRate, channels, sampleBit);
            //1.5 根据上述参数 创建麦克风对象
            AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channels, sampleBit, bufferSize);
            if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
                //1.6 初始化失败  试下一个采样率
                Log.e(TAG, "initialize the mic failed.");
                // The failed instance is released before the next rate is tried, so no mic handle
                // is left open.
                mic.release();
                continue;
            }
            //1.7 初始化成功  记录音频信息
            asampleRate = sampleRate;
            // Only the first working rate is recorded, because the loop breaks after it. The read
            // buffer is the smaller of 2048 bytes and the doubled minimum size, and each frame
            // handed on has exactly that length.
            achannel = nChannels;
            asampleBit = bSamples;
            // abits keeps the AudioFormat constant, while asampleBit holds its bit count. bitRate
            // below is the raw PCM rate in bits per second, e.g. 44100 × 1 × 16 = 705600.
            abits = sampleBit;
            // bitRate
            bitRate = sampleRate * nChannels * bSamples;

            //1.8 保存麦克风对象
            this.mic = mic;
            //1.9 录制buffer最大2048字节
            abuffer = new byte[Math.min(2048, bufferSize)];

            //成功了  结束初始化
            break;
        }
    }

    /** 麦克风属性: 采样率  声道  采样位
     */
    public int getAchannel() {
        return achannel;
    }

    public int getAsampleBit() {
        return asampleBit;
    }

    public int getAsampleRate() {
        return asampleRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    /**
     * @return 录制buffer的大小, 未初始化时为-1
     */
    public int getFrameBufferSize() {
        return abuffer == null ? -1 : abuffer.length;
    }

    //presentationTimeMs: 直播开始时间
    public boolean startRecord(long presentationTimeMs) {
        // Returns false when init found no mic or startRecording throws; in both cases no thread
        // is started and startCount is unchanged.
        boolean ret = false;
        //音频录制开始时间
        this.presentationTimeMs = presentationTimeMs;
        // A new recording's timestamps start again from its own origin.
        preTimestamp = 0;
        //有音频麦克风
        if (mic != null) {
            try {
                //开始录制
                mic.startRecording();
            } catch (IllegalStateException ex) {
                Log.w(TAG, "mic.startRecording failed");
                return ret;
            }

            //采集线程
            aworker = new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchAudioFromDevice();
                }
            }, "音频采集线程");

            // Set before the thread starts, so the loop condition is already true at its first
            // check.
            aloop = true;
            aworker.start();

            startCount++;

            ret = true;
        }

        return ret;
    }

    /**
     * 设置接收pcm帧的回调（例如AudioEncoder）
     */
    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * If aloop=true then fetch the PCM sample from mic and notify the frame
     * listener.
     */
    private void fetchAudioFromDevice() {
        //1.先记下时间点
        long start = System.currentTimeMillis();

        //2.循环采集
        while (aloop && mic != null) {

            /**  从麦克风拿到byte数据 放入abuffer
             */
            int pos = 0;
            // mic.read may return fewer bytes than asked, so this keeps reading at pos until
            // abuffer is full. A zero or negative result ends capture by clearing aloop; the
            // partly filled buffer still goes through the timestamp and onFrame steps below.
            do {
                //2.1 读取到缓冲数组中
                int size = mic.read(abuffer, pos, abuffer.length - pos);
                if (size <= 0) {
                    //2.2 读取失败 结束循环
                    aloop = false;
                    break;
                } else if (size + pos >= abuffer.length) {
                    //2.3 buffer已读满
                    break;
                }

                //没读满 继续读
                pos += size;
            } while (aloop);

            //统计帧率
            workOutAudioFrameRate();

            try {
                //2.4 计算时间戳 (毫秒)
                long timestamp = System.currentTimeMillis() - presentationTimeMs;
                // Clearing bit 0 and adding 1 makes every timestamp odd: 104 → 105, and 105 stays
                // 105.
                timestamp = (timestamp & 0xfffffffffffffffeL) + 1;

                //与上一帧的间隔限制在10ms~60ms之间
                if (timestamp - preTimestamp < 10) {
                    // The gap to the previous frame is kept within 10–60 ms: with previous 101,
                    // raw 105 → 111 and raw 201 → 161. startRecord resets preTimestamp, so a
                    // restart is not measured against the previous run.
                    timestamp = preTimestamp + 10;
                } else if (timestamp - preTimestamp > 60) {
                    timestamp = preTimestamp + 60;
                }
                preTimestamp = timestamp;

                //2.5 交给回调  时间戳换算为微秒
                if (frameListener != null) {
                    // The shared abuffer itself is passed, and the next read overwrites it, so the
                    // listener has to copy it before returning, as AudioEncoder.onFrame does.
                    // ×1000 converts ms to µs.
                    frameListener.onFrame(abuffer, 0, abuffer.length, timestamp * 1000);
                }
            } catch (InterruptedException ex) {
                // An interrupt from stopRecord lands here or in the sleep below; the loop then
                // ends through aloop rather than through the exception.
                Log.w("jdoe", "InterruptedException AudioRecorder");
            }

            try {
                // Checked before sleeping, so a stop or a read failure exits without waiting.
                if (!aloop) {
                    break;
                }

                /**
                 * 每次循环间隔10ms
                 */
                long beginInterval = 10L;
                /**
                 * 间隔减去实际耗时
                 */
                final long intervalMill = beginInterval - (System.currentTimeMillis() - start);
                //2.6 休眠
                start = System.currentTimeMillis();
                // Aims for a 10 ms period: if the iteration took 4 ms it sleeps 6 ms, and at 10 ms
                // or more it does not sleep.
                if (intervalMill > 0) {
                    Thread.sleep(intervalMill);
                }

            } catch (InterruptedException ex) {
                Log.w("jdoe", "InterruptedException VideoRecorder sleep");
            }
        }
    }

    public int getAudioFrameRate() {
        return audioFrameRate;
    }

    /** 统计每秒采集的音频帧数.
     */
    private void workOutAudioFrameRate() {
        // reset is true initially and after stopRecord, so the first frame after a start opens a
        // fresh window at count 0.
        if (reset) {
            reset = false;
            audioFrameSize = 0;
            time = System.currentTimeMillis();
        }
        long now = System.currentTimeMillis();
        // per second
        if ((now - time) > 1000) {
            time = now;
            audioFrameRate = audioFrameSize;
            audioFrameSize = 0;
        }
        audioFrameSize++;
    }

    /**
     * 停止采集线程和麦克风, 并重置帧率统计
     */
    public void stopRecord() {
        //结束循环
        aloop = false;
        // The worker is joined, so it no longer reads the mic once release runs.
        if (aworker != null) {
            //线程结束
            aworker.interrupt();
            // interrupt wakes the thread from its sleep or a blocking onFrame, and join returns
            // once its loop has ended.
            try {
                aworker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            aworker = null;

        }
        if (mic != null) {
            //不再监听录音回调
            mic.setRecordPositionUpdateListener(null);
            // The mic is stopped but kept, so startRecord can reuse it; only release frees it.
            mic.stop();
        }

        /**
         * 下次开始时重新统计帧率
         */
        reset = true;
    }

    /** 释放麦克风资源 */
    public void release() {
        // After this mic is null, so startRecord returns false until init runs again.
        if (mic != null) {
            mic.release();
            mic = null;
        }
    }

    /** 麦克风录制成功采样编码方案. */
    private int abits;//AudioFormat.ENCODING_PCM_16BIT;

    /** 录制buffer. */
    private byte[] abuffer;
}
