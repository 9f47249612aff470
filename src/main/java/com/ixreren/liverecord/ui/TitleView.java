/*
 * Status bar for a live stream that shows elapsed time, game status, bitrate and a colour-coded
 * upload speed. After startUpdateSpeed, a Handler chain polls the ILiveView every 3 s through
 * updateTraffic. That method colours the speed against needSpeedKb, drives a one-second
 * low-network counter that reveals the tips view, and spends a budget on near-zero samples until
 * onSpeedFail is reported and polling stops. A 50-slot ring buffer of cumulative upload sizes adds
 * a long-window toast warning. stopUpdateSpeed and detaching from the window cancel pending
 * messages.
 */
package com.ixreren.liverecord.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreren.liverecord.bll.SvrApi;
import com.ixreren.liverecord.core.Constant;
import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.util.CommonUtil;
import com.ixreren.liverecord.util.FakeRWrapper;

public class TitleView extends LinearLayout {


    private ILiveView mSurfaceView;
    private TextView mTimeView;
    private TextView mStatusView;
    private TextView mUploadSpeedViews;
    private TextView mBitRateView;
    private ImageView mArrow;
    private FakeRWrapper fakeR;
    private int YELLOW;
    private int RED;
    private int WHITE;
    private TextView mTipsView;
    private int ARROW_WHITE;
    private int ARROW_YEL;
    private int ARROW_RED;

    public TitleView(Context context) {
        super(context);
        init(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Callback for an upload that stays near zero; it is invoked from the handler's message loop.
     */
    public interface TitleViewInterface{
        void onSpeedFail();
    }

    private TitleViewInterface anInterface;
    public void setInterface(TitleViewInterface anInterface){
        this.anInterface = anInterface;
    }

    private void init(Context context) {
        fakeR = new FakeRWrapper(context);
        LayoutInflater.from(context).inflate(fakeR.getLayout("title_layout"), this);
        mTimeView = findViewById(fakeR.getId("time"));
        mStatusView = findViewById(fakeR.getId("status"));
        mUploadSpeedViews = findViewById(fakeR.getId("upload_speed"));
        mBitRateView = findViewById(fakeR.getId("bitrate"));
        mArrow = findViewById(fakeR.getId("arrow_up"));
        mTipsView = findViewById(fakeR.getId("tips"));
        // Outside the layout editor the tips view starts hidden and is only shown by the
        // low-network counter.
        if(!isInEditMode()){
            mTipsView.setVisibility(View.GONE);
        }
        ARROW_WHITE = fakeR.getDrawable("ic_arrow_up");
        ARROW_YEL = fakeR.getDrawable("ic_arrow_up_yel");
        ARROW_RED = fakeR.getDrawable("ic_arrow_up_red");
    }

    public void setSurfaceView(ILiveView surfaceView) {
        this.mSurfaceView = surfaceView;
    }

    /**
     * Needed upload rate in KB/s; the colour thresholds multiply it by 1024 to compare it with the
     * bytes per second reported by the view.
     */
    private int needSpeedKb = Constant.bitRateSTs[1].needSpeed;
    public void setNeedSpeed(int needSpeed){
        this.needSpeedKb = needSpeed;
    }

    public void setBitRateText(String text) {
        mBitRateView.setText(text);
    }

    public void setTimeText(String text) {
        mTimeView.setText(text);
    }

    public void setStatusText(int status) {
        String text = getTextByStatus(status);
        mStatusView.setText(text);
    }

    /**
     * Statuses 1 and 4 share the live label, and 2 and 3 share the ended label; any other code
     * falls back to the unknown-status label.
     */
    static String getTextByStatus(int status){
        String str;
        switch (status) {
            case SvrApi.GAME_STATUS_0_NOT_START:
                str = "未开始";
                break;
            case SvrApi.GAME_STATUS_1_ONLINE:
            case SvrApi.GAME_STATUS_4_ONLINE_WITH_BUG:
                str =  "直播中";
                break;
            case SvrApi.GAME_STATUS_2_END_NO_VIDEO:
            case SvrApi.GAME_STATUS_3_END_VIDEO:
                str =  "已结束";
                break;
            default:
                str =  "未知状态";
        }
        return str;
    }

    {
        // Instance initializer, so the colours are set before any constructor body calls init.
        YELLOW = Color.parseColor("#ed8512");
        RED = Color.parseColor("#ff3c3c");
        WHITE = Color.parseColor("#ffffff");
    }

    private static final int LOW_NET_TIMEOUT  = 1000;
    private static final int TRAFFIC_COUNT   = 3;
    private static final int MSG_LOW_NET = 2;
    private static final int MSG_UPDATE_TRAFFIC = 0;
    private static final int MSG_SPEED_LOW = 5;
    private static final int TRAFFIC_UPDATE_TIMEOUT = 3000;
    private int low_net_count = 0;
    /**
     * Each low sample subtracts 3, matching the 3 s poll, so from 20 the seventh consecutive low
     * sample (20, 17, 14, 11, 8, 5, 2, then -1) triggers the failure.
     */
    private static final int MAX_TIME = 20;
    private int max_time_speed_0 = MAX_TIME;

    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * view, and all message work runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_UPDATE_TRAFFIC){
                updateTraffic();
                // Removing before rescheduling keeps a single polling chain even if
                // startUpdateSpeed also posted a message.
                removeMessages(MSG_UPDATE_TRAFFIC);
                sendEmptyMessageDelayed(MSG_UPDATE_TRAFFIC, TRAFFIC_UPDATE_TIMEOUT);
            }else if(msg.what == MSG_LOW_NET){
                // This counts messages, not updates: the delayed self-repost ticks about once a
                // second and each red update adds an immediate one, so the tips appear after
                // roughly a minute of continuous red.
                low_net_count ++;
                removeMessages(MSG_LOW_NET);
                sendEmptyMessageDelayed(MSG_LOW_NET, LOW_NET_TIMEOUT);
                if(low_net_count >= 60){
                    mTipsView.setVisibility(View.VISIBLE);
                }
            }else if(msg.what == MSG_SPEED_LOW){
                max_time_speed_0 -= 3;
                if(max_time_speed_0 <= 0){
                    if(null != anInterface){
                        anInterface.onSpeedFail();
                    }
                    max_time_speed_0 = MAX_TIME;
                    // The budget is restored and polling is stopped, so a later startUpdateSpeed
                    // begins from a fresh 20.
                    handler.removeMessages(MSG_SPEED_LOW);
                    stopUpdateSpeed();
                }
            }
        }
    };
    private long totalRTByte;

    private int curSpeed;
    private void updateTraffic() {
        long currentSpeedByte = 0;
        if(null != mSurfaceView){
            currentSpeedByte = mSurfaceView.getUpSpeed();
        }
        // Below 20 bytes/s a sample counts against the near-zero budget; any faster sample refills
        // it and cancels a pending decrement.
        if(currentSpeedByte < 20){
            handler.removeMessages(MSG_SPEED_LOW);
            handler.sendEmptyMessage(MSG_SPEED_LOW);
        }else {
            max_time_speed_0 = MAX_TIME;
            handler.removeMessages(MSG_SPEED_LOW);
        }
        String curSpeedStr ;
        // Integer division truncates before Math.round, so 1536 bytes/s shows as 1kb/s; below 1024
        // the raw byte count is shown.
        if(currentSpeedByte >= 1024){
            curSpeed = Math.round(currentSpeedByte / 1024);
            curSpeedStr = curSpeed + "kb/s";
        }else {
            curSpeed = (int)currentSpeedByte;
            curSpeedStr = curSpeed + "b/s";
        }

        mUploadSpeedViews.setText(curSpeedStr);

        // Multiplying by 10 keeps the 60% and 80% thresholds in integers: with needSpeedKb 500 the
        // need is 512000 B/s, red is below 307200 and yellow below 409600.
        if( (currentSpeedByte * 10) < (needSpeedKb * 1024 * 6) ){
            mUploadSpeedViews.setTextColor(RED);
            mArrow.setImageResource(ARROW_RED);
            // Only red feeds the low-network counter; yellow and white both clear it and hide the
            // tips.
            handler.sendEmptyMessage(MSG_LOW_NET);
        }else if( (currentSpeedByte * 10) < (needSpeedKb * 1024 * 8) ){
            mArrow.setImageResource(ARROW_YEL);
            mUploadSpeedViews.setTextColor(YELLOW);
            resetLowNet();
        }else {
            mUploadSpeedViews.setTextColor(WHITE);

            mArrow.setImageResource(ARROW_WHITE);
            resetLowNet();
        }


        // Ring buffer of uploaded data sizes: fill it first, then compare each new sample with the one it replaces
        if(getIdx < 0 ){
            // Nothing is checked while filling; writing the 50th slot sets getIdx to 0 and
            // comparison starts on the next sample.
            dataSizeFor50s[putIdx] = mSurfaceView.getUpDataSize();
            putIdx++;
            if(putIdx >= dataSizeFor50s.length){
                getIdx = 0 ;
            }
        }else {
            // This slot holds the total from 50 samples ago, about 150 s at the 3 s rate. The
            // difference is divided by 150 s and checked against the same 60% threshold.
            long tmp = dataSizeFor50s[getIdx];
            dataSizeFor50s[getIdx] = mSurfaceView.getUpDataSize();
            tmp = (dataSizeFor50s[getIdx] - tmp) / 150;
            Log.i("zzh", "speed(kps):" + Math.round(tmp / 1024l));
            if(tmp * 10 < needSpeedKb * 1024 * 6){
                CommonUtil.showToast("网速过低");
            }
            // Reading and writing use the same slot, so after the fill phase the next slot always
            // holds the oldest of the last 50 totals.
            getIdx++;
            if(getIdx >= dataSizeFor50s.length){
                getIdx = 0 ;
            }
        }
    }

    public int getCurSpeed(){
        return curSpeed;
    }
    private void resetLowNet(){
        low_net_count = 0;
        handler.removeMessages(MSG_LOW_NET);
        mTipsView.setVisibility(View.GONE);
    }

    /**
     * Returns the buffer to its fill phase, so the long-window check waits for 50 new samples
     * before it can warn again.
     */
    public void resetCheckSpeedFor50s(){
        putIdx = 0 ;
        getIdx = -1;
    }

    /**
     * Clears any queued poll before posting an immediate one, so repeated calls do not start
     * parallel polling chains.
     */
    public void startUpdateSpeed(){
        handler.removeMessages(MSG_UPDATE_TRAFFIC);
        handler.sendEmptyMessage(MSG_UPDATE_TRAFFIC);
    }

    /**
     * Shows 0kb/s in white and restarts the ring buffer; it is also reached from the near-zero
     * failure path inside the handler.
     */
    public void stopUpdateSpeed() {
        handler.removeMessages(MSG_UPDATE_TRAFFIC);
        curSpeed = 0 ;
        resetCheckSpeedFor50s();
        mUploadSpeedViews.setTextColor(WHITE);
        mArrow.setImageResource(ARROW_WHITE);
        mUploadSpeedViews.setText(curSpeed+"kb/s");
        handler.removeMessages(MSG_SPEED_LOW);
    }

    private long[] dataSizeFor50s = new long[50];
    private int putIdx = 0 ;
    private int getIdx = -1;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // All three message kinds are cancelled so the handler stops updating a view that has left
        // the window.
        stopUpdateSpeed();
        handler.removeMessages(MSG_LOW_NET);
        handler.removeMessages(MSG_SPEED_LOW);
    }
}
