/*
 * Runs a live camera-and-microphone push to an RTMP manager from a view and reports each step to
 * registered listeners. Surface callbacks open the camera and start preview, which moves the
 * status to INITED. startPush saves its arguments and calls tryPush, which starts the RTMP sender,
 * both encoders and both recorders. Results come back as messages on the main-looper handler that
 * onAttachedToWindow creates, and handleMessage turns them into status changes, connect retries
 * and delayed reconnects. onDetachedFromWindow releases the components and clears queued messages,
 * and the overlay methods act only while a push is active.
 */
package com.ixreren.liverecord.core;

import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.ixreren.liverecord.ui.LiveApplication;

import java.util.ArrayList;
import java.util.List;

public class LiveView extends ILiveView implements Handler.Callback {

    private Context context;
    private RtmpMgr rtmpMgr;
    private LiveCamera liveCamera;
    private VideoEncoder videoEncoder;
    private AudioRecorder audioRecorder;
    private AudioEncoder audioEncoder;
    private VideoRecorder videoResampling;

    private Handler mainHandler;

    /**
     * Starts as RELEASE, and handleMessage ignores every message while the status is RELEASE;
     * startPush accepts only CLOSE or INITED, so the first INITED from surfaceChanged is needed
     * before a push.
     */
    private LiveStatus st = LiveStatus.RELEASE;

    /**
     * Listeners are called in the order they were added; the list allows duplicates, so a listener
     * added twice gets each event twice.
     */
    private List<LiveListener> liveListeners = new ArrayList<>();

    /**
     * These values are read only in surfaceCreated, so setVideoInfo takes effect only if it is
     * called before the surface is created.
     */
    private int videoWidth = Constant.DEF_VWIDTH;
    private int videoHeight = Constant.DEF_VHEIGHT;


    public LiveView(Context context) {
        super(context);
        init(context);
    }

    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LiveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Only assigns and logs; callers notify listeners themselves, and the WAITING and SENDING
     * transitions are never sent to listeners.
     */
    private void toStatus(LiveStatus status) {
        Log.d("zzh_send", "" + st + " to " + status);
        st = status;
    }

    /**
     * Returns true when the current status equals any argument; with no arguments it returns
     * false.
     */
    public boolean isStatus(LiveStatus... liveStatuses) {
        boolean is = false;
        for (LiveStatus liveStatus : liveStatuses) {
            if (st == liveStatus) {
                is = true;
                break;
            }
        }
        return is;
    }

    @Override
    public LiveStatus getStatus() {
        return st;
    }

    /**
     * Shared by every constructor; both encoders receive the same RtmpMgr instance. mainHandler is
     * not created here but in onAttachedToWindow.
     */
    private void init(Context context) {
        this.context = context;
        rtmpMgr = new RtmpMgr();
        liveCamera = new LiveCamera();
        videoEncoder = new VideoEncoder(rtmpMgr);
        audioRecorder = new AudioRecorder();
        audioEncoder = new AudioEncoder(rtmpMgr);
        videoResampling = new VideoRecorder();
        getHolder().addCallback(new SurfaceCB());
    }

    class SurfaceCB implements SurfaceHolder.Callback {

        private boolean mPreviewRunning;

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            PhoneUtil.acquireWakeLock(getContext(), -1);
            // init runs before open so the camera is configured with the current videoWidth and
            // videoHeight.
            liveCamera.init(videoWidth, videoHeight);
            if (!liveCamera.open(getContext())) {
                // Open failure goes through the handler as MSG_OPEN_CAMERA_FAIL, not straight to
                // the listeners.
                mainHandler.sendEmptyMessage(Constant.MSG_OPEN_CAMERA_FAIL);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // surfaceChanged can fire more than once for one surface, so any running preview is
            // stopped before it is restarted on the holder.
            liveCamera.stopPreview();
            mPreviewRunning = true;
            try {
                liveCamera.startPreview(holder);
            } catch (Exception e) {
                // A preview failure is reported directly here, unlike the open failure in
                // surfaceCreated, and INITED is not reached.
                mPreviewRunning = false;
                toStatus(LiveStatus.OPEN_CAMERA_FAIL);
                for (LiveListener liveListener : liveListeners) {
                    liveListener.onPushStatus(LiveView.this, LiveStatus.OPEN_CAMERA_FAIL, null);
                }
                return;
            }
            liveCamera.autoFocus(null);

            // isReady and INITED are set only after preview started, so startPush is accepted only
            // from here or from CLOSE.
            isReady = true;
            toStatus(LiveStatus.INITED);
            for (LiveListener liveListener : liveListeners) {
                liveListener.onPushStatus(LiveView.this, LiveStatus.INITED, null);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Closes the camera and drops the wake lock taken in surfaceCreated; status and isPush
            // are left as they are.
            mPreviewRunning = false;
            liveCamera.close();
            PhoneUtil.releaseWakeLock();
        }

    }

    /**
     * Runs on the main looper. Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (isStatus(LiveStatus.RELEASE)) {
            return false;
        }
        switch (msg.what) {
            case Constant.MSG_START_SUCCESS:
                // A connect result counts only while connecting; one queued before a stopPush
                // leaves CLOSE as it is.
                if (!isStatus(LiveStatus.CONNECTING)) {
                    break;
                }
                // Resetting the connect counter here gives a later connect failure the full set of
                // retries.
                tryPushTime = 0;
                toStatus(LiveStatus.CONNECTED);
                for (LiveListener liveListener : liveListeners) {
                    liveListener.onPushStatus(this, LiveStatus.CONNECTED, null);
                }
                break;
            case Constant.MSG_START_FAILED:
                /**
                 * 连接启动 连接失败
                 */
                mainHandler.removeMessages(Constant.MSG_START_FAILED);
                if (!isStatus(LiveStatus.CONNECTING)) {
                    break;
                }
                toStatus(LiveStatus.ERROR);
                // true marks a connect-phase error; msg.arg1 is passed through unchanged from the
                // sender.
                LiveParam param = new LiveParam(true, tryPushTime, msg.arg1);
                for (LiveListener liveListener : liveListeners) {
                    liveListener.onPushStatus(LiveView.this, LiveStatus.ERROR, param);
                }
                Log.w("zzh_send", "启动");
                if (!isNetworkAvailable()) {
                    Log.w("zzh_send", "启动失败 结束推流");
                    // 没网络不在重连
                    toStatus(LiveStatus.FAIL);
                    for (LiveListener liveListener : liveListeners) {
                        liveListener.onPushStatus(LiveView.this, LiveStatus.FAIL, null);
                    }
                    stopPush(StopReason.AUTOCLOSE, "启动失败 无网络");
                    return false;
                }
                // Each retry calls tryPush, which sets CONNECTING again so the next failure passes
                // the guard above. Trace: failures at counts 0, 1, 2 and 3 retry at once, moving
                // the count to 1–4; a failure at 4 ends in FAIL and stopPush, so there are five
                // attempts in all. The count then becomes 5, and stopPush has set CLOSE, so later
                // failures stop at the guard.
                if (tryPushTime < 4) {
                    ++tryPushTime;
                    Log.w("zzh_send", "第" + tryPushTime + "次 启动");
                    tryStop("为第" + tryPushTime + "次 启动准备");
                    tryPush(url, videoFps, videoBitRate, absoluteTimeMs, showLogo);
                    return false;
                }
                Log.w("zzh_send", "启动失败");
                if (tryPushTime == 4) {
                    Log.w("zzh_send", "启动失败 结束推流");
                    // 连接彻底失败通知
                    toStatus(LiveStatus.FAIL);
                    for (LiveListener liveListener : liveListeners) {
                        liveListener.onPushStatus(LiveView.this, LiveStatus.FAIL, null);
                    }
                    stopPush(StopReason.AUTOCLOSE, "启动失败5次");
                }
                ++tryPushTime;
                break;
            case Constant.MSG_SEND_FAILED:
                /**
                 * 发送失败
                 */
                mainHandler.removeMessages(Constant.MSG_SEND_FAILED);
                // Send failures count only once a connection exists; a failure while WAITING or
                // CONNECTING is ignored.
                if (!isStatus(LiveStatus.CONNECTED, LiveStatus.SENDING)) {
                    break;
                }
                toStatus(LiveStatus.ERROR);
                // false marks a send-phase error; the count passed is still the connect counter.
                LiveParam errParam = new LiveParam(false, tryPushTime, msg.arg1);
                for (LiveListener liveListener : liveListeners) {
                    liveListener.onPushStatus(LiveView.this, LiveStatus.ERROR, errParam);
                }
                Log.w("zzh_send", "发送");
                if (!isNetworkAvailable()) {
                    toStatus(LiveStatus.FAIL);
                    for (LiveListener liveListener : liveListeners) {
                        liveListener.onPushStatus(LiveView.this, LiveStatus.FAIL, null);
                    }
                    Log.w("zzh_send", "发送失败 结束推流");
                    // 没网络不在重连
                    stopPush(StopReason.AUTOCLOSE, "发送失败 无网络");
                    return false;
                }
                // Counts 0–3 each schedule a reconnect one second later, moving the count to 1–4;
                // a fourth reconnect that fails again reaches 4 and ends the push. trySendTime is
                // reset only by MSG_SEND_SUCCESS or startPush, so the failures must follow each
                // other without a successful send between them.
                if (trySendTime < 4) {
                    ++trySendTime;
                    // WAITING marks a pending reconnect. MSG_AUTO_RECONNECT acts only while the
                    // status is still WAITING, so a stopPush inside the one-second wait (status
                    // CLOSE) cancels it.
                    toStatus(LiveStatus.WAITING);
                    tryStop("为第" + trySendTime + "次 发送准备");
                    Log.w("zzh_send", "一秒后 开始第" + trySendTime + "次 发送");
                    mainHandler.sendEmptyMessageDelayed(Constant.MSG_AUTO_RECONNECT, 1000);
                    return false;
                }
                Log.w("zzh_send", "发送失败");
                if (trySendTime == 4) {
                    // 连接彻底失败通知
                    toStatus(LiveStatus.FAIL);
                    for (LiveListener liveListener : liveListeners) {
                        liveListener.onPushStatus(LiveView.this, LiveStatus.FAIL, null);
                    }
                    Log.w("zzh_send", "发送失败 结束推流");
                    stopPush(StopReason.AUTOCLOSE, "发送失败5次");
                }
                ++trySendTime;
                break;
            case Constant.MSG_SEND_SUCCESS:
                /**
                 * 发送启动成功
                 */
                if (!isStatus(LiveStatus.CONNECTED)) {
                    break;
                }
                // SENDING can be reached only from CONNECTED. Resetting trySendTime here means
                // only failures with no successful send between them add up.
                toStatus(LiveStatus.SENDING);
                Log.w("zzh_send", "成功 发送");
                trySendTime = 0;
                break;
            case Constant.MSG_AUTO_RECONNECT:
                // 开始重连
                if (isStatus(LiveStatus.WAITING)) {
                    Log.w("zzh_send", "开始自动重连");
                    // Each reconnect starts a fresh run of connect attempts, so a reconnect can
                    // itself retry up to five connects.
                    tryPushTime = 0;
                    tryPush(url, videoFps, videoBitRate, absoluteTimeMs, showLogo);
                }
            break;
            // A camera failure changes the status; the microphone case below only notifies and
            // leaves the push and status as they are.
            case Constant.MSG_OPEN_CAMERA_FAIL:
                toStatus(LiveStatus.OPEN_CAMERA_FAIL);
                for (LiveListener liveListener : liveListeners) {
                    liveListener.onPushStatus(LiveView.this, LiveStatus.OPEN_CAMERA_FAIL, null);
                }
                break;
            case Constant.MSG_OPEN_MIC_FAIL:
                for (LiveListener liveListener : liveListeners) {
                    liveListener.onPushStatus(LiveView.this, LiveStatus.OPEN_MIC_FAIL, null);
                }
                break;
        }
        return false;
    }

    /**
     * Static and based on the application context. It returns false when there is no active
     * network, since getActiveNetworkInfo then returns null.
     */
    public static boolean isNetworkAvailable() {
        boolean isAvailable = false;
        ConnectivityManager connManager = (ConnectivityManager) LiveApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();    //获取当前激活的网络
        if (networkInfo != null) {
            isAvailable = networkInfo.isAvailable();
        }
        Log.d("zzh", "push status isAvailable:" + isAvailable);
        return isAvailable;
    }

    /**
     * Null is ignored; removeLiveListener does nothing for a listener that was never added.
     */
    public void addLiveListener(LiveListener liveListener) {
        if (liveListener != null) {
            liveListeners.add(liveListener);
        }
    }

    public void removeLiveListener(LiveListener liveListener) {
        liveListeners.remove(liveListener);
    }

    @Override
    public void setVideoInfo(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // rtmpMgr gets this handler so its results come back as messages. surfaceCreated, tryPush
        // and showEvent all post to mainHandler, so they need the view attached first.
        mainHandler = new Handler(Looper.getMainLooper(), this);
        rtmpMgr.init(mainHandler);
        Log.w("liveCamera", "onAttachedToWindow");
        // Paired with audioRecorder.release in onDetachedFromWindow.
        audioRecorder.init();
    }

    /**
     * Saved by startPush so connect retries and reconnects repeat the same push settings.
     */
    private String url;
    private int videoFps;
    private int videoBitRate;
    private int absoluteTimeMs;
    private boolean showLogo;

    @Override
    public boolean startPush(String url, int videoFps, int videoBitRate, int absoluteTimeMs, boolean showLogo) {
        boolean is = false;
        // Returns false without side effects unless the status is CLOSE or INITED and no push is
        // active; otherwise both retry counters are reset.
        if (!(st == LiveStatus.CLOSE || st == LiveStatus.INITED)) {
            Log.e("zzh", "状态错误:" + st);
        } else if (isPush) {
            Log.e("zzh", "状态错误");
        } else {
            this.url = url;
            this.videoFps = videoFps;
            this.videoBitRate = videoBitRate;
            this.absoluteTimeMs = absoluteTimeMs;
            this.showLogo = showLogo;

            tryPushTime = 0;
            trySendTime = 0;
            isPush = true;
            is = tryPush(url, videoFps, videoBitRate, absoluteTimeMs, showLogo);
        }
        return is;
    }

    private int tryPushTime;
    private int trySendTime;

    /**
     * Also used by retries; it returns false only after stopPush has cleared isPush, so a retry
     * queued after a stop starts nothing.
     */
    private boolean tryPush(String url, int videoFps, int videoBitRate, int absoluteTimeMs, boolean showLogo) {
        if (!isPush) {
            Log.e("zzh_send", "已经结束推流了");
            return false;
        }
        toStatus(LiveStatus.CONNECTING);
        // A zero trySendTime means a first connect or a connect retry and reports (true,
        // tryPushTime); otherwise this is a reconnect after send failures. For example, the second
        // reconnect reports (false, 2, 0).
        if (trySendTime == 0) {
            LiveParam param = new LiveParam(true, tryPushTime, 0);
            for (LiveListener liveListener : liveListeners) {
                liveListener.onPushStatus(LiveView.this, LiveStatus.CONNECTING, param);
            }
        } else {
            LiveParam param = new LiveParam(false, trySendTime, 0);
            for (LiveListener liveListener : liveListeners) {
                liveListener.onPushStatus(LiveView.this, LiveStatus.CONNECTING, param);
            }
        }
        videoResampling.setFps(videoFps);
        videoResampling.bindDataSrc(liveCamera);


        // RTMP is started and given the audio and video formats before startSend, and both come
        // before any encoder or recorder produces data.
        rtmpMgr.start(url, absoluteTimeMs);
        rtmpMgr.setAudioInfo(audioRecorder.getAchannel(), audioRecorder.getAsampleRate(), audioRecorder.getAsampleBit());
        rtmpMgr.setVideoInfo(liveCamera.getWidth(), liveCamera.getHeight(), videoResampling.getFps());
        rtmpMgr.startSend();

        // One timestamp is passed to both recorders, so audio and video start from the same base
        // time.
        long presentationTimeMs = System.currentTimeMillis();
        videoEncoder.init(liveCamera.getWidth(), liveCamera.getHeight(), liveCamera.getImageFormat(), videoResampling.getFps(), videoBitRate, showLogo);
        audioEncoder.init(audioRecorder.getAsampleRate(), audioRecorder.getAchannel(), audioRecorder.getAsampleBit());
        audioEncoder.start();
        // Recorded audio frames go to audioEncoder, which was built with the same rtmpMgr.
        audioRecorder.setFrameListener(audioEncoder);
        boolean start = audioRecorder.startRecord(presentationTimeMs);
        // A microphone failure is only reported through the handler; the video side still starts
        // and tryPush still returns true.
        if (!start) {
            mainHandler.sendEmptyMessage(Constant.MSG_OPEN_MIC_FAIL);
        }

        videoResampling.setVideoEncoder(videoEncoder);
        videoResampling.startRecord(presentationTimeMs);

        liveCamera.reset();
        return true;
    }

    @Override
    public void catchPic() {
        if (videoResampling != null) {
            videoResampling.setCatch();
        }
    }

    public StringBuffer liveInfo = new StringBuffer();

    @Override
    public String getLiveInfo() {
        {
            // The shared public buffer is cleared on each call, so the returned String is a
            // snapshot.
            liveInfo.setLength(0);
            liveInfo.append("视频采集: ").append(videoResampling.getWidth());
            liveInfo.append("X").append(videoResampling.getHeight());
            liveInfo.append(" 帧率:").append(videoResampling.getFps());
            int[] fpsRange = liveCamera.getPreviewFpsRange();
            // Camera preview fps ranges are scaled by 1000, so {15000, 30000} prints as 15-30.
            liveInfo.append(" 预览帧率范围:").append(fpsRange[0] / 1000).append('-').append(fpsRange[1] / 1000);
            liveInfo.append(" 预览帧率:").append(liveCamera.getPreviewRate());
            liveInfo.append(" 预览缓冲:").append(liveCamera.getPreQueueSize());
            liveInfo.append(" 位率:").append(videoEncoder.getBitRate());
            liveInfo.append("\n");
        }
        {
            liveInfo.append("音频采集: 声道:").append(audioRecorder.getAchannel());
            liveInfo.append(" 位数:").append(audioRecorder.getAsampleBit());
            liveInfo.append(" 频率:").append(audioRecorder.getAsampleRate());
            liveInfo.append(" 码率:").append(audioRecorder.getBitRate() / 1000);
            liveInfo.append(" 帧数:").append(audioRecorder.getAudioFrameRate());
            // Integer arithmetic: a bit rate of 1411200 gives 176400 after /8, and with a frame
            // buffer size of 4096 that gives 43.
            liveInfo.append(" 计算帧数:").append(audioRecorder.getBitRate() / 8 / audioRecorder.getFrameBufferSize());
            liveInfo.append("\n");
        }
        {
            liveInfo.append("音频编码: 队列 size:").append(audioEncoder.getQueueSize());
            liveInfo.append("\n");
        }
        liveInfo.append(rtmpMgr.getSendInfo());
        return liveInfo.toString();
    }

    private boolean isPush;

    @Override
    public void stopPush(StopReason reason, String msg) {
        if (!isPush) {
            Log.e("zzh", "状态错误 msg:" + msg + " reason:" + reason);
            return;
        }
        tryStop(msg);
        isPush = false;
        toStatus(LiveStatus.CLOSE);
        for (LiveListener liveListener : liveListeners) {
            liveListener.onPushStatus(LiveView.this, LiveStatus.CLOSE, reason);
        }
    }

    /**
     * Stops the sender first, then capture, then the audio encoder. It leaves isPush and status
     * unchanged, so the retry paths can call it between attempts.
     */
    private void tryStop(String msg) {
        Log.w("zzh_send", "关闭连接：" + msg);
        rtmpMgr.stopSend();
        rtmpMgr.stop();
        videoResampling.stopRecord();
        audioRecorder.stopRecord();
        audioEncoder.stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Counterparts of the init calls in onAttachedToWindow.
        audioRecorder.release();
        rtmpMgr.release();
        // Every message code MSG_START_SUCCESS to MSG_OPEN_MIC_FAIL and the pending runnables are
        // removed so nothing reaches listeners after RELEASE.
        removeCallbacks(zoomRunnable);
        mainHandler.removeMessages(Constant.MSG_START_SUCCESS);
        mainHandler.removeMessages(Constant.MSG_START_FAILED);
        mainHandler.removeMessages(Constant.MSG_SEND_FAILED);
        mainHandler.removeMessages(Constant.MSG_SEND_SUCCESS);
        mainHandler.removeMessages(Constant.MSG_AUTO_RECONNECT);
        mainHandler.removeMessages(Constant.MSG_OPEN_CAMERA_FAIL);
        mainHandler.removeMessages(Constant.MSG_OPEN_MIC_FAIL);
        mainHandler.removeCallbacks(hideEventRunnable);
        toStatus(LiveStatus.RELEASE);
        for (LiveListener liveListener : liveListeners) {
            liveListener.onPushStatus(LiveView.this, LiveStatus.RELEASE, null);
        }
    }

    private boolean isReady = false;

    @Override
    public boolean isReady() {
        return isReady;
    }

    @Override
    public boolean isZoomSupported() {
        return liveCamera.isZoomSupported();
    }

    @Override
    public int getCameraMaxZoom() {
        return liveCamera.getMaxZoom();
    }

    private int targetZoom;

    @Override
    public void setCameraZoom(int zoom, boolean fromUser) {
        // targetZoom is read on every run of zoomRunnable, so a new target redirects a walk
        // already in progress; the pending run is removed first so only one walk is queued.
        targetZoom = zoom;
        removeCallbacks(zoomRunnable);
        if (fromUser) {
            liveCamera.setZoom(zoom);
        } else {
            post(zoomRunnable);
        }
    }

    @Override
    public int getCameraZoom() {
        return liveCamera.getZoom();
    }

    /**
     * Moves one zoom level per posted run until it reaches targetZoom. From 3 toward 6 it sets 4,
     * 5 and 6, and the next run stops.
     */
    private Runnable zoomRunnable = new Runnable() {
        @Override
        public void run() {
            int cur = liveCamera.getZoom();
            if (cur == targetZoom) {
                return;
            }
            if (cur > targetZoom) {
                --cur;
            } else {
                ++cur;
            }
            liveCamera.setZoom(cur);
            post(this);
        }
    };

    @Override
    public void autoFocus(final AutoFocusListener listener) {
        liveCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // A null listener is allowed; the focus result is then discarded.
                if (listener != null) {
                    listener.onAutoFocus(success);
                }
            }
        });
    }


    private boolean isOpenFocusOnTouch;

    @Override
    public void setOpenFocusOnTouch(boolean isOpenFocusOnTouch) {
        this.isOpenFocusOnTouch = isOpenFocusOnTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isOpenFocusOnTouch) {
            // Runs for every touch event passed here, not only a touch down; a failed focus shows
            // a short toast, and the event still goes to super.
            liveCamera.focusOnTouch(event, getWidth(), getHeight(), new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (!success) {
                        Toast.makeText(LiveView.this.getContext(), "对焦失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return super.onTouchEvent(event);
    }

    @Override
    public long getUpSpeed() {
        return rtmpMgr.getUpSpeed();
    }

    @Override
    public long getUpDataSize() {
        return rtmpMgr.getUpDataSize();
    }

    @Override
    public void showEvent(String eventMsg) {
        if (!isPush) {
            return;
        }
        String msg = " ";
        // Null or empty text is sent as a single space.
        if (eventMsg != null && eventMsg.length() != 0) {
            msg = eventMsg;
        }
        videoEncoder.setEventString(msg);
        videoEncoder.showEvent();
        // Removing the pending hide first means the text stays for 6000 ms after the last call:
        // calls at 0 s and 4 s hide it at 10 s.
        mainHandler.removeCallbacks(hideEventRunnable);
        mainHandler.postDelayed(hideEventRunnable, 6000);
    }

    private Runnable hideEventRunnable = new Runnable() {
        @Override
        public void run() {
            // If the push stopped during the delay, the encoder is not touched.
            if (!isPush) {
                return;
            }
            videoEncoder.hideEvent();
        }
    };

    // Truncates the name by a weighted display width (capitals 1.5, other non-alphanumerics 2)
    private String fitName(String src) {
        // len ends as the index of the last character whose running weight is still at most 14, so
        // the result is the longest prefix within that width. For example, "ABCDEFGHIJ" reaches
        // 13.5 after nine capitals, and the tenth would make 15, so "ABCDEFGHI" is returned; seven
        // two-weight characters (14) fit and the eighth is cut. Only an empty string gives null.
        boolean is = false;
        int len = -1;
        float fLen = 0;
        for (char c : src.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                fLen += 1;
            } else if (c >= '0' && c <= '9') {
                fLen += 1;
            } else if (c >= 'A' && c <= 'Z') {
                fLen += 1.5;
            } else {
                fLen += 2;
            }
            if (fLen > 14) {
                break;
            }
            ++len;
        }
        is |= (len < 0);
        is |= (len >= src.length());
        return is ? null : src.substring(0, len + 1);
    }

    @Override
    public void setTeamName(String home, String guest) {
        if (!isPush) {
            return;
        }
        Log.d("zzh", "home:" + home);
        Log.d("zzh", "guest:" + guest);
        home = fitName(home);
        guest = fitName(guest);
        Log.d("zzh", "to home:" + home);
        Log.d("zzh", "to guest:" + guest);
        if (home == null || home.length() == 0) {
            home = " ";
        }
        if (guest == null || guest.length() == 0) {
            guest = " ";
        }
        int hLen = EnChValidate.length(home);
        int gLen = EnChValidate.length(guest);
        videoEncoder.setScoreboardParameter(1, home, guest, hLen, gLen);
    }

    @Override
    public void setScore(int home, int guest) {
        if (!isPush) {
            return;
        }
        // Lengths are decimal character counts: 12 gives "12" with length 2, and -3 gives "-3"
        // with length 2.
        String homeScore = home + "";
        String guestScore = guest + "";
        videoEncoder.setScoreboardParameter(2, homeScore, guestScore, homeScore.length(), guestScore.length());
    }

    @Override
    public void setTime(String time) {
        if (!isPush) {
            return;
        }
        if (time == null || time.length() == 0) {
            time = " ";
        }
        int len = EnChValidate.length(time);
        // The second text slot is filled with a space of length 1, since only one string is
        // passed.
        videoEncoder.setScoreboardParameter(3, time, " ", len, 1);
    }

    @Override
    public void showScoreBoard(boolean isShow) {
        if (!isPush) {
            return;
        }
        videoEncoder.showScoreboard(isShow);

    }

    @Override
    public boolean isSupport540P() {
        // The 540P size comes from Constant and is checked against the camera's supported sizes.
        return liveCamera.isSupportSize(Constant.BitRate540P_W, Constant.BitRate540P_H);
    }

    @Override
    public void addDelay() {
        rtmpMgr.addDelay();
    }


}
