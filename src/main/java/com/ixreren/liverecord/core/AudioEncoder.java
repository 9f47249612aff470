package com.ixreren.liverecord.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Receives PCM frames on the recorder's thread and queues them. Its own thread encodes them to AAC
 * and hands each encoded frame and its presentation time to AudioFrameHandler.
 */
public class AudioEncoder implements FrameListener {
    private static final String TAG = "AudioEncoder";

    private static final boolean isOpenLog = false;

    /** 音频硬编码的码率 kbps. */
    private static final int ABITRATE_KBPS = 32;
    /** 音频硬编码的策略. */
    private static final String ACODEC = "audio/mp4a-latm";

    /** 从麦克风采集到的pcm的 缓存队列. */
    private BlockingQueue<Data> pcmBufQueue = new LinkedBlockingQueue<>();
    /** 缓存用过的旧数据, 之后需要用到buf对象时 再从此队列头取, 减少new对象的消耗.
     * 编码线程结束时清空.
     * */
    private BlockingQueue<Data> oldPcmQueue = new LinkedBlockingQueue<>();

    /**
     * 3个int数据   描述从麦克风拿到的   三个参数
     * 采样率 通道数 采样比特数
     */
    private int asampleRate;
    private int achannel;
    private int asampleBit;



    private WorkThread workThread;

    private int queueSize;

    /**
     * 收到麦克风的原始数据后调用
     * 1.复用缓存的Data 或新建一个
     * 2.将Data 放入pcmqueue的 缓存队列中
     */
    @Override
    public void onFrame(byte[] buf, int offset, int length, long timestamp)
            throws InterruptedException {
        /**
         * 若队列的数据 大于20个  就先清掉已有队列数据  之后再加入下一条数据
         */
        queueSize = pcmBufQueue.size();
        // When more than 20 frames are waiting, the whole queue is dropped rather than only the
        // oldest, which keeps audio close to real time. Dropped Data objects are not returned to
        // oldPcmQueue.
        if (queueSize > Constant.CFG_PCM_QUEUE_SIZE) {
            pcmBufQueue.clear();
        }
        //首先从已经使用过的老的音频队列对象中拿 空的音频对象
        Data audio = oldPcmQueue.poll();
        /**
         * 集合中没有对象   可能是流程刚开始  那么只能new一个
         *
         * 或者传进来的数据 byte数组  的大小和 原有对象中 大小不一致  也不能 公用 所以继续new 一个
         */
        if (audio == null || audio.buf.length != length) {
            // A pooled buffer is reused only if its length matches exactly, because its full
            // length is later queued into the codec.
            audio = new Data(new byte[length], 0);
        }
        //将参数中的数据   拷贝进
        System.arraycopy(buf, offset, audio.buf, 0, length);
        // This value is passed unchanged as the codec presentation time, so it must be in
        // microseconds. AudioRecorder sends milliseconds * 1000.
        audio.timestamp = timestamp;
        //将此处准备好的音频数据放入队列   阻塞此处 意味着音频一块阻塞
        // LinkedBlockingQueue here has no capacity bound, so the size check above is what
        // limits growth, not put.
        pcmBufQueue.put(audio);
    }

    /**
     * 编码好的音频帧的回调
     */
    public interface AudioFrameHandler {
        public void onAudioFrame(byte[] buf, long pts) throws InterruptedException;
    }

    private AudioFrameHandler frameHandler;

    public AudioEncoder(AudioFrameHandler frameHandler) {
        this.frameHandler = frameHandler;
    }

    /** 初始化音频的编码信息 */
    public void init(int sampleRate, int channel, int sampleBit) {
        // Must be called before start, because the worker reads these values when configuring the
        // codec. sampleBit is stored but not used in the format.
        this.asampleRate = sampleRate;
        this.achannel = channel;
        this.asampleBit = sampleBit;
    }

    /** 开启工作线程. 编码音频.  */
    public void start() {
        workThread = new WorkThread("音频编码线程");
        // Set before the worker starts, so a stop that comes first is not overwritten.
        workThread.isRunning = true;
        workThread.start();
    }

    /**
     * 获得当前pcm队列等待处理的大小
     */
    public int getQueueSize() {
        // This is the size seen at the last onFrame, before any clearing, not a live count.
        return queueSize;
    }

    /**
     * This only flags and interrupts the worker. The worker itself stops and releases the codec
     * after its loop ends.
     */
    public void stop() {
        if (workThread != null) {
            workThread.isRunning = false;
            workThread.interrupt();
            workThread = null;
        }
    }

    class WorkThread extends Thread {
        private volatile boolean isRunning;
        private MediaCodec aencoder;
        private MediaCodec.BufferInfo aebi;

        public WorkThread(String threadName) {
            super(threadName);
        }

        @Override
        public void run() {
            //创建音频编码器, 从队列中拿pcm的数据 源源不断的编码成aac
            // create aac encoder.
            try {
                aencoder = MediaCodec.createEncoderByType(ACODEC);
            } catch (Exception e) {
                Log.e(TAG, "create aencoder failed.");
                e.printStackTrace();
                // If the codec cannot be created the thread ends here and nothing is reported to
                // the caller.
                return;
            }

            // setup the aencoder.
            aebi = new MediaCodec.BufferInfo();

            MediaFormat aformat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                    asampleRate, achannel);

            //设置码率
            aformat.setInteger(MediaFormat.KEY_BIT_RATE, 1000 * ABITRATE_KBPS);
            aformat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

            // Configures this component to be used with the given content.
            aencoder.configure(aformat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            //开启音频编码器工作
            aencoder.start();


            //首先清除掉 过期的pcm数据，pcm数据保证实时性 过期数据对直播无意义 丢弃
            pcmBufQueue.clear();

            while (isRunning) {
                try {
                    /**
                     * 循环等待拿数据 将数据编码
                     */
                    Data data = pcmBufQueue.take();
                    onGetPcmFrame(data.buf, data.timestamp);
                    // 使用pcm后, buffer放入oldQueue队列 作为后续可复用的buffer
                    oldPcmQueue.offer(data);
                } catch (InterruptedException ex) {
                    // An interrupt from stop lands here, then the loop re-checks isRunning. A
                    // frame interrupted inside onGetPcmFrame is not returned to oldPcmQueue.
                    Log.w(TAG, "InterruptedException aencoder");
                }
            }

            //资源清理
            pcmBufQueue.clear();
            oldPcmQueue.clear();
            if (aencoder != null) {
                //关闭音频编码器   结束音频编码使用
                aencoder.stop();
                aencoder.release();
                aencoder = null;
            }


        }

        /** 编码一帧音频. */
        private void onGetPcmFrame(byte[] data, long pts) throws InterruptedException {
            //获取MediaCodec的 输入buff/输出buff
            // Buffers should only be used/accessed after dequeueing an input buffer,
            // and before queueing it back into the codec.
            ByteBuffer[] inBuffers = aencoder.getInputBuffers();
            //输出是一个Buff数组
            ByteBuffer[] outBuffers = aencoder.getOutputBuffers();


            /**
             * 此处代码逻辑为编码器MediaCodec 提供音频的原始数据字节
             */
            // dequeueInputBuffer 获取编码器输入单元
            // (-1) Infinitely wait for a buffer.
            int inBufferIndex = aencoder.dequeueInputBuffer(-1);
            //若输入ID可用  此处拿到的是数据buffer对应的一个Index
            if (inBufferIndex >= 0) {
                //从编码器中拿到此ID对应的输入buffer
                ByteBuffer bb = inBuffers[inBufferIndex];
                //清除此Buffer
                bb.clear();
                //将参数中的数据（pcm数据） 放入输入buffer中
                bb.put(data, 0, data.length);

                // Submit an input buffer for decoding or encoding.
                aencoder.queueInputBuffer(inBufferIndex, 0, data.length, pts, 0);
            }

            //拿到已编码好的输出buffer的Index, 不等待
            int outBufferIndex = aencoder.dequeueOutputBuffer(aebi, 0);
            //输出id可用
            while (outBufferIndex >= 0) {
                //拿到outBufferIndex对应的输出buffer
                ByteBuffer bb = outBuffers[outBufferIndex];

                // aebi.size is filled by dequeueOutputBuffer. Zero-length outputs are not passed
                // on below.
                byte[] obuf = new byte[aebi.size];
                //从输出buffer里面 拿到编码数据
                bb.get(obuf);
                bb.clear();

                /** 保证数据长度大于零 */
                try {
                    if (obuf.length > 0) {
                        if (frameHandler != null) {
                            /** 编码OK  交给下一级处理此帧 */
                            frameHandler.onAudioFrame(obuf, aebi.presentationTimeUs);
                        }
                    }
                } finally {
                    /** 将输出buffer还给编码器 以便重复利用 */
                    aencoder.releaseOutputBuffer(outBufferIndex, false);

                    // Releasing and fetching the next index in finally returns the buffer even if
                    // the handler throws. The exception still ends the loop.
                    outBufferIndex = aencoder.dequeueOutputBuffer(aebi, 0);//再拿到下一个
                }
            }
        }
    }
}
