/*
 * Abstract SurfaceView for a live push view: it declares push control, camera zoom and focus,
 * upload statistics and overlay methods for subclasses, along with status and stop-reason enums
 * and listener interfaces. Its own behavior is limited to building LiveParam messages from rtmp
 * result codes and keeping the measured size at 16:9.
 */
package com.ixreren.liverecord.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.ixreren.test.rtmp;

/**
 * 直播推流接口层
 */
public abstract class ILiveView extends SurfaceView{

    public ILiveView(Context context) {
        super(context);
    }

    public ILiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ILiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument SurfaceView constructor exists only from Android API 21, hence the
     * annotation.
     */
    @TargetApi(21)
    public ILiveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 自动对焦
     * @param listener
     */
    public abstract void autoFocus(AutoFocusListener listener);

    public abstract void setOpenFocusOnTouch(boolean openFocusOnTouch);

    /**
     * 直播的状态
     */
    public enum LiveStatus {
        OPEN_CAMERA_FAIL,
        OPEN_MIC_FAIL,
        INITED,
        CONNECTING,
        CONNECTED,
        WAITING,
        SENDING,
        ERROR,
        FAIL,
        CLOSE,
        RELEASE
    }

    /**
     * Passed to stopPush so implementations know why pushing stopped.
     */
    public enum StopReason {
        FOR_USER, // 用户手动操作
        REDUCE_BITERATE, // 为降码而重新推流
        CHANGE_BITERATE_FOR_USER, // 用户操作，修改推流码率
        NET_LOW, // 因网络差停止
        HIDE, // 后台
        OFFLINE, // 后台踢人
        GAME_STOP_FOR_USER, // 用户停止直播
        GAME_STOP, // 因游戏停止而直播停止
        NET_NOT, // 网络断开
        AUTOCLOSE // 自动关闭
    }

    /**
     * 直播推流状态接口
     */
    public interface LiveListener {
        /**
         *
         * @param view 推流视图
         * @param status 状态
         * @param info 附加信息，例如 ILiveView.LiveParam
         */
        void onPushStatus(ILiveView view, ILiveView.LiveStatus status, Object info);
    }

    /**
     * 自动对焦接口
     */
    public interface AutoFocusListener{
        void onAutoFocus(boolean success);
    }

    /**
     * ILiveView状态下传的参数
     */
    public class LiveParam {
        public final boolean isPush;
        public final int tryTime;
        public final int preResult;
        public final String msg;

        LiveParam(boolean isPush, int tryTime, int preResult) {
            this.isPush = isPush;
            this.tryTime = tryTime;
            this.preResult = preResult;

            // Each listed rtmp code maps to fixed text and any other code n becomes 错误码(n); the
            // case labels require the rtmp constants to be compile-time ints.
            switch (this.preResult){
                case rtmp.ERROR_METADATA:
                    msg = "Medadata 没有发送";
                    break;
                case rtmp.ERROR_HEADER:
                    msg = "RTMP包头错误";
                    break;
                case rtmp.ERROR_NETWORK:
                    msg = "网络错误";
                    break;
                case rtmp.ERROR_MEMORY:
                    msg = "RTMP 申请不到内存";
                    break;
                case rtmp.ERROR_BUFFER:
                    msg = "APP层发送的buffer错误，长度小于 5";
                    break;
                case rtmp.NO_ERROR:
                    msg = "正常";
                    break;
                default:
                    msg = "错误码(" + this.preResult + ")";
            }

        }
    }

    // 显示事件
    public abstract void showEvent(String eventName);


    // 添加推流状态监听
    public abstract void addLiveListener(LiveListener l);

    public abstract void removeLiveListener(LiveListener l);

    public abstract boolean isReady();

    public abstract LiveStatus getStatus();

    /**
     * 开始推流
     *
     * @param url   推流地址
     * @param videoFps   帧率
     * @param showLogo  是否显示贴片
     *
     */
    public abstract boolean startPush(String url, int videoFps, int videoBitRate, int absoluteTimeMs, boolean showLogo);

    /**
     * 停止
     *
     * @param reason 退出原因
     * @param msg    备注
     */
    public abstract void stopPush(StopReason reason, String msg);

    /**
     * 缩放功能
     *
     * @return true 则支持
     */
    public abstract boolean isZoomSupported();

    /**
     * 最大缩放值
     */
    public abstract int getCameraMaxZoom();

    /**
     * 获取当前缩放
     */
    public abstract int getCameraZoom();

    /**
     * 设置缩放参数
     *
     * @param zoom
     */
    public abstract void setCameraZoom(int zoom, boolean fromUser);

    /**
     * 已上传数据量
     */
    public abstract long getUpDataSize();

    /**
     * 上传速度
     */
    public abstract long getUpSpeed();

    /**
     * 获取直播信息
     */
    public abstract String getLiveInfo();

    /**
     * 增加发送延迟
     */
    public abstract void addDelay();

    public abstract boolean isSupport540P();

    public abstract void catchPic();

    public abstract void showScoreBoard(boolean isShow);

    public abstract void setTeamName(String home, String guest);

    public abstract void setScore(int home, int guest);

    public abstract void setTime(String time);

    /**
     * 设置视频尺寸
     *
     * @param width
     * @param height
     */
    public abstract void setVideoInfo(int width, int height);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Cross-multiplying compares w/h with 16/9 without integer division: negative means taller
        // than 16:9, positive wider, zero exact.
        int wl = w * 9 - h * 16;
        if (wl < 0) {
            // Example: 1080 x 1920 gives wl = 9720 - 30720 < 0, so height becomes 1080 * 9 / 16 =
            // 607 after integer division.
            h = w * 9 / 16;
        } else if (wl > 0) {
            // Example: 2000 x 1000 gives wl = 18000 - 16000 > 0, so width becomes 1000 * 16 / 9 =
            // 1777.
            w = h * 16 / 9;
        }
        // Only one dimension ever shrinks, so the result fits inside the size super.onMeasure
        // chose.
        setMeasuredDimension(w, h);
    }
}
