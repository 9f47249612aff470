/*
 * Encodes camera preview frames to H.264 with Android MediaCodec and hands each encoded chunk,
 * with its presentation time, to a VideoFrameHandler. init stores size, preview format, frame
 * rate, bit rate and the overlay switch. start must follow: it picks and configures the codec,
 * chooses a color-space transform and, when overlays are on, sets up native compositing of logo,
 * scoreboard, event text and fonts. onFrame pushes one frame in and drains whatever output is
 * ready, and stop tears down compositing and then the codec. Overlay values set from other threads
 * are parked in locked fields and applied later by the *4Thread methods.
 */
package com.ixreren.liverecord.core;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.ixreren.liverecord.ui.LiveApplication;

import java.nio.ByteBuffer;

public class VideoEncoder implements FrameListener {
    private static final String VCODEC = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String TAG = "VideoCodec";
    private static final boolean isOpenLog = false;
    /**
     * Handed to MediaFormat.KEY_I_FRAME_INTERVAL, which Android reads in seconds, so a key frame
     * is requested about every 2 seconds.
     */
    private static final int VGOP = 2;

    /**
     * Select which scoreboard field setScoreboardParameter stores and
     * setScoreboardParameter4Thread applies; NONE is accepted but never stored.
     */
    public final static int CONVERT_PARAM_ID_NONE = 0;
    public final static int CONVERT_PARAM_ID_TEAM = 1;
    public final static int CONVERT_PARAM_ID_SCORE = 2;
    public final static int CONVERT_PARAM_ID_TIME = 3;
    private static final int inputColorType_YV12 = 25;
    private static final int inputColorType_NV21 = 26;

    private MediaCodecInfo vmci;
    private MediaCodec vencoder;
    private MediaCodec.BufferInfo vebi;
    private int width;
    private int height;
    private int vcolor;
    private MediaFormat vformat;
    private VideoFrameHandler frameHandler;
    private int previewFormat;
    private ColorSpaceTransform colorSpaceTransform;
    private FpsHelper fpsHelper;
    private FpsHelper loseFpsHelper;
    private int fps;
    /**
     * In kilobits per second: start multiplies it by 1000, so the default 512 configures 512000
     * bit/s.
     */
    private int bitRate = 512;

    private int inputColorType;
    private int outputColorType;
    /**
     * Stays true until nativeConvertInit returns 0; while it is true, every native overlay wrapper
     * returns an error without calling native code, and compound copies frames unchanged.
     */
    private boolean isConvertUninit = true;
    private boolean isShowLogo;
    /**
     * Guards the three groups of pending scoreboard values below; each group's flag marks values
     * that were set but not yet applied.
     */
    private Object scoreBoardLock = new Object();
    private String TEAM_param1;
    private String TEAM_param2;
    private int TEAM_pSize1;
    private int TEAM_pSize2;
    private boolean TEAM_scoreBoardFlag = false;
    private String SCORE_param1;
    private String SCORE_param2;
    private int SCORE_pSize1;
    private int SCORE_pSize2;
    private boolean SCORE_scoreBoardFlag = false;
    private String TIME_param1;
    private String TIME_param2;
    private int TIME_pSize1;
    private int TIME_pSize2;
    private boolean TIME_scoreBoardFlag = false;

    /**
     * hasScoreboard and hasEvent are 0 or 1 and are passed to nativeCompound on every composited
     * frame.
     */
    private int hasScoreboard = 0;
    private int hasEvent = 0;
    private String eventString;
    /**
     * eventLock and eventFlag pass a new event string from setEventString to
     * setEventString4Thread, the same way scoreBoardLock does for scoreboard values.
     */
    private Object eventLock = new Object();
    private boolean eventFlag = false;

    /**
     * Receives each non-empty encoded chunk from onGetYuvFrame, on the thread that called onFrame.
     */
    public interface VideoFrameHandler {
        void onVideoFrame(byte[] buf, long timestamp) throws InterruptedException;
    }

    public VideoEncoder(VideoFrameHandler handler) {
        this.frameHandler = handler;
    }

    /**
     * Only stores settings; nothing takes effect until start reads them.
     */
    public void init(int width, int height, int previewFormat, int fps, int bitRate, boolean isShowLogo) {
        this.width = width;
        this.height = height;
        this.previewFormat = previewFormat;
        this.fps = fps;
        this.bitRate = bitRate;
        this.isShowLogo = isShowLogo;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getGop() {
        return VGOP;
    }

    public void start() {

        // 获取编码器
        vmci = MediaCodecSelector.chooseVideoEncoder(VCODEC,
                null,
                null);
        // The color format reported for the chosen codec drives both the MediaFormat and the
        // transform picked below.
        vcolor = MediaCodecSelector.getVideoColorFormat(vmci, VCODEC);
        try {
            vencoder = MediaCodec.createByCodecName(vmci.getName());
        } catch (Exception e) {
            // If the codec cannot be created, start returns here, leaving no transform, overlay
            // setup or fps helpers in place.
            Log.e(TAG, "create vencoder failed.");
            e.printStackTrace();
            return;
        }
        vebi = new MediaCodec.BufferInfo();

        vformat = MediaFormat.createVideoFormat(VCODEC, width, height);
        vformat.setInteger(MediaFormat.KEY_COLOR_FORMAT, vcolor);
        // Bit rate, frame rate and GOP come from init and VGOP; the profile is fixed at AVC
        // Baseline, level 3.
        vformat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        vformat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate * 1000);
        vformat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        vformat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VGOP);
        vformat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        vformat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel3);

        // 创建、打开编码器
        vencoder.configure(vformat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // Starting follows configure here and must happen before onGetYuvFrame dequeues any
        // buffer.
        vencoder.start();

        // 颜色空间
        switch (previewFormat) {
            // Only YV12 and NV21 previews paired with planar, packed planar or semi-planar codec
            // input get a dedicated transform. For either preview format, inputColorType and
            // outputColorType are 0 for planar input and the YV12 constant for the other two, and
            // both feed convertInit.
            case ImageFormat.YV12:
                switch (vcolor) {
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                        inputColorType = 0;
                        outputColorType = 0;
                        colorSpaceTransform = new ColorSpaceTransform.YV12toYUV420Planar(this, width, height);
                        break;
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                        inputColorType = inputColorType_YV12;
                        outputColorType = inputColorType_YV12;
                        colorSpaceTransform = new ColorSpaceTransform.YV12toYUV420PackedPlanar(this, width, height);
                        break;
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                        inputColorType = inputColorType_YV12;
                        outputColorType = inputColorType_YV12;
                        colorSpaceTransform = new ColorSpaceTransform.YV12toYUV420SemiPlanar(this, width, height);
                        break;
                }
                break;
            case ImageFormat.NV21:
                switch (vcolor) {
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                        inputColorType = 0;
                        outputColorType = 0;
                        colorSpaceTransform = new ColorSpaceTransform.NV21toYUV420Planar(this, width, height);
                        break;
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                        inputColorType = inputColorType_YV12;
                        outputColorType = inputColorType_YV12;
                        colorSpaceTransform = new ColorSpaceTransform.NV21toYUV420PackedPlanar(this,
                                width, height);
                        break;
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                        inputColorType = inputColorType_YV12;
                        outputColorType = inputColorType_YV12;
                        colorSpaceTransform = new ColorSpaceTransform.NV21toYUV420SemiPlanar(this,
                                width, height);
                        break;
                }
                break;
        }
        // Fallback so transform always has a transform once start has passed this point.
        if (colorSpaceTransform == null) {
            colorSpaceTransform = new ColorSpaceTransform.Unknown(this, width, height);
        }

        //添加视频转换参数
        if(isShowLogo){
            // convertInit has to succeed first, because each setter after it returns -1 without
            // touching native code while isConvertUninit is true.
            this.convertInit(inputColorType, outputColorType, width, height);
            this.setLogoFile(LiveApplication.getFileResPath(Constant.FN_LIVE_LOGO));
            this.setScoreboardFile(LiveApplication.getFileResPath(Constant.FN_SCOREPANEL));
            this.setEventFile(LiveApplication.getFileResPath(Constant.FN_BLACK_BG));
            // Font sizes scale with width against a 1280 base, using integer division and a floor
            // of 5: width 640 gives 9 and 15, and width 320 gives 4, raised to 5, and 7.
            int fontSize = 18 * width / 1280;
            if(fontSize < 5) fontSize = 5;
            int scoreFontSize = 30 * width / 1280;
            if(scoreFontSize < 5) scoreFontSize = 5;
            this.setFontPFInfo(LiveApplication.getFileResPath(Constant.FN_PINGFANG), 0, fontSize, 1.0f);
            this.setFontMisoBoldInfo(LiveApplication.getFileResPath(Constant.FN_MISO_BOLD), 0, scoreFontSize, 1.0f);
        }

        // Created only after a successful codec start; loseFpsHelper is ticked in onGetYuvFrame
        // and logs at warning level.
        fpsHelper = new FpsHelper("视频编码");
        loseFpsHelper = new FpsHelper("编码丢帧");
        loseFpsHelper.setLogPriority(Log.WARN);
    }

    /**
     * Fills dst from src through the chosen transform and returns dst, or returns null when start
     * never set a transform.
     */
    public final byte[] transform(byte[] src, byte[] dst) {
        if (colorSpaceTransform == null) {
            dst = null;
        } else {
            colorSpaceTransform.transform(src, dst);
        }
        return dst;
    }



    @Override
    public void onFrame(byte[] buf, int offset, int length, long timestamp) throws InterruptedException {
        // offset and length are not used; the whole buf goes to the encoder.
        try {
            onGetYuvFrame(buf, timestamp);

        } catch (InterruptedException e) {
            // Interrupts are rethrown so the caller can stop its loop; any other exception is
            // logged and only this frame is dropped.
            throw e;
        } catch (Exception e) {
            Log.e(TAG, String.format("consume yuv frame failed. e=%s", e.toString()));
            e.printStackTrace();
        }
    }
    @TargetApi(16)
    private void onGetYuvFrame(byte[] datas, long pts) throws InterruptedException {
        // Uses the array-based buffer API, matching the TargetApi(16) mark.
        ByteBuffer[] inBuffers = vencoder.getInputBuffers();
        ByteBuffer[] outBuffers = vencoder.getOutputBuffers();

        int inBufferIndex = vencoder.dequeueInputBuffer(-1);//此处等待-1,表示等待到成功,也就是BUFFER足够
        if ( inBufferIndex >= 0) {
            ByteBuffer bb = inBuffers[inBufferIndex];
            bb.clear();
            // The whole frame is copied at offset 0 and must fit in the input buffer; otherwise
            // put throws, and onFrame logs the error and drops the frame.
            bb.put(datas, 0, datas.length);
            vencoder.queueInputBuffer(inBufferIndex, 0, datas.length, pts, 0);
        }

        //检索已压缩buff数据
        int outBufferIndex = vencoder.dequeueOutputBuffer(vebi, 0);
        // The output poll uses timeout 0 and does not wait, so output can lag input; a call that
        // finds nothing ready is counted by loseFpsHelper, and the pending output is drained by a
        // later call.
        if (outBufferIndex < 0) {
            loseFpsHelper.tick();
        }
        // 获取编码结果
        while (outBufferIndex >= 0) {

            // Drains every output buffer ready right now: each is copied into a new array sized by
            // vebi.size, released back to the codec, and then the next one is polled.
            ByteBuffer bb = outBuffers[outBufferIndex];
            byte[] chunk = new byte[vebi.size];
            bb.get(chunk);//将BB数据读入到数组
            bb.clear();//数据处理完后清空BB
            try {
                if (chunk.length > 0 && frameHandler != null) {
                    frameHandler.onVideoFrame(chunk, vebi.presentationTimeUs);
                } else {
                    Log.e(TAG, "node frameHandler is null:" + (frameHandler == null));
                }
            } catch (Throwable e) {
                // On a handler failure the buffer is still released so the codec gets it back, and
                // then the error propagates to onFrame.
                vencoder.releaseOutputBuffer(outBufferIndex, false);
                vencoder.dequeueOutputBuffer(vebi, 0);
                throw e;
            }
            vencoder.releaseOutputBuffer(outBufferIndex, false);
            outBufferIndex = vencoder.dequeueOutputBuffer(vebi, 0);//准备获取下一帧数据
        }

    }

    /**
     * Compositing is torn down before the codec; vencoder is then nulled, so a second stop skips
     * the codec calls.
     */
    public void stop() {
        if(isShowLogo){
            this.convertUninit();
        }
        if (vencoder != null) {
            vencoder.stop();
            Log.d("zzh", "stop vencoder stop");
            vencoder.release();
            Log.d("zzh", "stop vencoder release");
            vencoder = null;
        }
        Log.d("zzh", "node stop VideoEncoder");

    }

    /**
     * Only a return of 0 enables the native overlay setters and compound; any other value keeps
     * them disabled.
     */
    public int convertInit(int inputColorType, int outputColorType, int width, int height) {
        Log.w("zzh_convert", "convert Init :" + Thread.currentThread().getName());
        int ret = this.nativeConvertInit(inputColorType, outputColorType, width, height);
        Log.w("zzh_convert", "convert Inited:" + ret);
        if(ret == 0){
            isConvertUninit = false;
        }else{
            isConvertUninit = true;
        }
        return ret;
    }

    public int convertUninit() {
        int ret;
        // Returns -1 without a native call if conversion was never set up or is already torn down;
        // the flag is set before the native call, so the wrappers stop using native code at once.
        if(isConvertUninit){
            ret = -1;
        }else{
            Log.w("zzh_convert", "convert Uninit :" + Thread.currentThread().getName());
            isConvertUninit = true;
            ret = this.nativeConvertUninit();
            Log.w("zzh_convert", "convert Uninited:" + ret);

        }
        return ret;
    }

    /**
     * Returns -1 while conversion is not initialized; otherwise returns the native result.
     */
    public int setFontPFInfo(String fontFile, int color, int fontSize, float fontRatio) {
        int ret;
        if(isConvertUninit){
            ret = -1;
        }else{
            ret = this.nativeSetFontPFInfo(fontFile, color, fontSize, fontRatio);
        }
        return ret;
    }

    private native int nativeSetFontPFInfo(String fontFile, int color, int fontSize, float fontRatio);

    public int setFontMisoBoldInfo(String fontFile, int color, int fontSize, float fontRatio) {
        int ret;
        if(isConvertUninit){
            ret = -1;
        }else{
            ret = this.nativeSetFontMisoBoldInfo(fontFile, color, fontSize, fontRatio);
        }
        return ret;
    }

    private native int nativeSetFontMisoBoldInfo(String fontFile, int color, int fontSize, float fontRatio);


    /**
     * Producer side, callable from any thread: stores the two strings and sizes for one field
     * under scoreBoardLock and marks them pending; NONE and unknown IDs are ignored.
     */
    public void setScoreboardParameter(int paramID, String param1, String param2, int pSize1, int pSize2){
        switch (paramID){
            case CONVERT_PARAM_ID_NONE:
                break;
            case CONVERT_PARAM_ID_TEAM:
                synchronized (scoreBoardLock) {
                    TEAM_param1 = param1;
                    TEAM_param2 = param2;
                    TEAM_pSize1 = pSize1;
                    TEAM_pSize2 = pSize2;
                    TEAM_scoreBoardFlag = true;
                }
                break;
            case CONVERT_PARAM_ID_SCORE:
                synchronized (scoreBoardLock) {
                    SCORE_param1 = param1;
                    SCORE_param2 = param2;
                    SCORE_pSize1 = pSize1;
                    SCORE_pSize2 = pSize2;
                    SCORE_scoreBoardFlag = true;
                }
                break;
            case CONVERT_PARAM_ID_TIME:
                synchronized (scoreBoardLock) {
                    TIME_param1 = param1;
                    TIME_param2 = param2;
                    TIME_pSize1 = pSize1;
                    TIME_pSize2 = pSize2;
                    TIME_scoreBoardFlag = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Consumer side: applies the pending values for paramID once and returns 0 or the native
     * result. Otherwise it returns a negative code: -3841 when not initialized, -3842, -3843 or
     * -3844 when team, score or time has nothing pending, -3845 for a bad ID, -3846 for empty
     * strings and -3847 for negative sizes.
     */
    protected int setScoreboardParameter4Thread(int paramID){
        int ret;
        if(isConvertUninit){
            ret = -3841;
        }else{
            String param1 = null;
            String param2 = null;
            int pSize1 = -1;
            int pSize2 = -1;
            switch (paramID) {
                case CONVERT_PARAM_ID_NONE:
                    return -3845;

                case CONVERT_PARAM_ID_TEAM:
                    // The unlocked check lets the common nothing-pending case return without
                    // taking the lock. The flag is checked again inside; if another thread cleared
                    // it meanwhile, the params stay null and -3846 is returned.
                    if(!TEAM_scoreBoardFlag) return -3842;

                    synchronized (scoreBoardLock){
                        if(TEAM_scoreBoardFlag){
                            param1 = TEAM_param1;
                            param2 = TEAM_param2;
                            pSize1 = TEAM_pSize1;
                            pSize2 = TEAM_pSize2;

                            TEAM_scoreBoardFlag = false;
                        }
                    }

                    break;
                case CONVERT_PARAM_ID_SCORE:
                    if(!SCORE_scoreBoardFlag) return -3843;

                    synchronized (scoreBoardLock){
                        if(SCORE_scoreBoardFlag){
                            param1 = SCORE_param1;
                            param2 = SCORE_param2;
                            pSize1 = SCORE_pSize1;
                            pSize2 = SCORE_pSize2;

                            SCORE_scoreBoardFlag = false;
                        }
                    }

                    break;
                case CONVERT_PARAM_ID_TIME:
                    if(!TIME_scoreBoardFlag) return -3844;

                    synchronized (scoreBoardLock){
                        if(TIME_scoreBoardFlag){
                            param1 = TIME_param1;
                            param2 = TIME_param2;
                            pSize1 = TIME_pSize1;
                            pSize2 = TIME_pSize2;

                            TIME_scoreBoardFlag = false;
                        }
                    }


                    break;
                default:
                    return -3845;
            }

            if(param1 == null || param1.length() == 0 || param2 == null || param2.length() == 0){
                return -3846;
            }

            if(paramID < 0 || pSize1 < 0 || pSize2 < 0){
                return -3847;
            }

            ret = this.nativeSetScoreboardParameter(paramID, param1, param2, pSize1, pSize2);
            // On native failure the pending flag is set again so the next call retries. For
            // example, after setScoreboardParameter(CONVERT_PARAM_ID_TEAM, "A", "B", 2, 3), a
            // failed apply leaves TEAM pending, and the next call resends "A" and "B" unless a
            // newer set replaced them.
            switch (ret){
                case 0:
                    break;
                default:
                    switch (paramID) {
                        case CONVERT_PARAM_ID_NONE:
                            ret = -3848;
                            break;
                        case CONVERT_PARAM_ID_TEAM:
                            TEAM_scoreBoardFlag = true;
                            break;
                        case CONVERT_PARAM_ID_SCORE:
                            SCORE_scoreBoardFlag = true;
                            break;
                        case CONVERT_PARAM_ID_TIME:
                            TIME_scoreBoardFlag = true;
                            break;
                        default:
                            ret = -3848;
                            break;
                    }
            }
        }
        return ret;
    }

    private native int nativeSetScoreboardParameter(int paramID, String param1, String param2, int pSize1, int pSize2);

    public int setLogoFile(String logoFile){
        int ret;
        if(isConvertUninit){
            ret = -1;
        }else{
            ret = this.nativeSetLogoFile(logoFile);
        }
        return ret;
    }

    private native int nativeSetLogoFile(String logoFile);

    /**
     * Only sets the flag that compound reads on the next frame; works whether or not conversion is
     * initialized.
     */
    public void showScoreboard(boolean show){
        hasScoreboard = show ? 1 : 0;
    }

    public void showEvent(){
        hasEvent = 1;
    }

    public void hideEvent(){
        hasEvent = 0;
    }

    /**
     * When conversion is not initialized, the frame is copied into dstBuf unchanged, so dstBuf
     * must hold at least videoBuf.length bytes, and -1 is returned; otherwise native code composes
     * the overlays into dstBuf.
     */
    public int compound(byte[] videoBuf, byte[] dstBuf){
        int ret;
        if(isConvertUninit){
            System.arraycopy(videoBuf, 0, dstBuf, 0, videoBuf.length);
            ret = -1;
        }else{
            ret = this.nativeCompound(hasScoreboard, hasEvent, videoBuf, dstBuf);
        }
        return ret;
    }

    private native int nativeCompound(int compoundFlag, int eventFlag, byte[] videoBuf, byte[] dstBuf);

    /**
     * Producer side: stores the latest string and marks it pending; a second call before it is
     * applied replaces the first.
     */
    public void setEventString(String eventString){
        synchronized (eventLock){
            this.eventString = eventString;
            eventFlag = true;
        }
    }

    /**
     * Consumer side: returns -1 when not initialized or nothing is pending. It returns -2 when the
     * pending string is null or empty; that string is dropped because the flag is already cleared.
     * Otherwise it returns the native result and marks the string pending again on failure so it
     * is retried.
     */
    protected int setEventString4Thread(){
        int ret;
        String str = null;

        if(isConvertUninit){
            ret = -1;
        }else{
            if(eventFlag){
                synchronized (eventLock){
                    if(eventFlag){
                        str = eventString;
                        eventFlag = false;
                    }
                }

                if(str == null || str.length() == 0){
                    return -2;
                }

                ret = this.nativeSetEventString(str);
                if(ret != 0){
                    eventFlag = true;
                }
            }else{
                ret = -1;
            }
        }
        return ret;
    }

    private native int nativeSetEventString(String eventString);

    /**
     * Like setLogoFile and setScoreboardFile, returns -1 before conversion is initialized.
     */
    public int setEventFile(String eventFile){
        int ret;
        if(isConvertUninit){
            ret = -1;
        }else{
            ret = this.nativeSetEventFile(eventFile);
        }
        return ret;
    }

    private native int nativeSetEventFile(String eventFile);

    public int setScoreboardFile(String scoreFile){
        int ret;
        if(isConvertUninit){
            ret = -1;
        }else{
            ret = this.nativeSetScoreboardFile(scoreFile);
        }
        return ret;
    }

    private native int nativeSetScoreboardFile(String scoreFile);

    /**
     * The three rect setters share the same gate: -1 until convertInit succeeds, then the native
     * result.
     */
    public int setLogoRect(int left, int top, int right, int bottom){
        int ret;
        if(isConvertUninit){
            ret = -1;
        }else{
            ret = this.nativeSetLogoRect(left, top, right, bottom);
        }
        return ret;

    }

    private native int nativeSetLogoRect(int left, int top, int right, int bottom);

    public int setScoreboardRect(int left, int top, int right, int bottom){
        int ret;
        if(isConvertUninit){
            ret = -1;
        }else{
            ret = this.nativeSetScoreboardRect(left, top, right, bottom);
        }
        return ret;
    }

    private native int nativeSetScoreboardRect(int left, int top, int right, int bottom);

    public int setEventRect(int left, int top, int right, int bottom){
        int ret;
        if(isConvertUninit){
            ret = -1;
        }else{
            ret = this.nativeSetEventRect(left, top, right, bottom);
        }
        return ret;
    }

    private native int nativeSetEventRect(int left, int top, int right, int bottom);

    private native int nativeConvertInit(int inputColorType, int outputColorType, int width, int height);

    private native int nativeConvertUninit();
}
