/*
 * Shows a popup on the right side listing the bit-rate presets from Constant.bitRateSTs and
 * reports the row the user picks. Rows are children 1 to 5 of the list layout, and a row's child
 * index is its tag, where tag = array index + 1, so tag 2 (P720_1) maps to array index 1. show
 * marks the row that matches the current preset; a row click stores a new BitRateData and passes
 * it to the callback; a separate button closes the popup and asks for autofocus. A static flag
 * holds whether rows 3 to 5 are offered, and BitRateData.next reads it too.
 */
package com.ixreren.liverecord.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixreren.liverecord.core.BitRateST;
import com.ixreren.liverecord.core.Constant;
import com.ixreren.liverecord.util.DeviceUtil;
import com.ixreren.liverecord.util.FakeRWrapper;

public class BitRateView extends PopupWindow {
    private Context context;

    /**
     * Tag (1-based child index) of the default row; its array index is P720_1 - 1 = 1.
     */
    public final static int P720_1 = 2;
    private int curPos = P720_1;

    /**
     * Static, so all popups and BitRateData.next share it; it stays false until set540PVisible is
     * called.
     */
    private static boolean isSupport540;


    private CallBack callback;

    private FakeRWrapper fakeR;
    private LinearLayout rootView;

    private View focusBtn;

    public static class BitRateData {
        final int pos;
        final BitRateST bitRateST;
        public final String show;
        public final int needSpeed;
        public final int w;
        public final int h;
        public final int bitRate;
        public final String resolutionStr; //分辨率

        public BitRateData(int pos, BitRateST bitRateST) {
            this.pos = pos;
            this.bitRateST = bitRateST;
            this.show = bitRateST.showStr;
            this.needSpeed = bitRateST.needSpeed;
            this.w = bitRateST.w;
            this.h = bitRateST.h;
            this.bitRate = bitRateST.bitRate;
            this.resolutionStr = bitRateST.resolutionStr;
        }

        public BitRateData() {
            pos = P720_1 - 1;
            bitRateST = Constant.bitRateSTs[pos];
            this.show = bitRateST.showStr;
            this.needSpeed = bitRateST.needSpeed;
            this.w = bitRateST.w;
            this.h = bitRateST.h;
            this.bitRate = bitRateST.bitRate;
            this.resolutionStr = bitRateST.resolutionStr;
        }

        /**
         * @return 如果没有返回null
         */
        public BitRateData next() {
            BitRateData data = null;
            // Steps one entry up the array. Without 540 support only index 0 can move on, so pos 1
            // with the flag false returns null; with the flag true, pos 1 returns index 2 as long
            // as the array has one.
            if (pos < (Constant.bitRateSTs.length - 1) && (isSupport540 || pos < P720_1 - 1)) {
                data = new BitRateData(pos + 1, Constant.bitRateSTs[pos + 1]);
            }
            return data;
        }

        @Override
        public String toString() {
            return "[show:" + bitRateST.showStr + ",bitRate" + bitRateST.bitRate + "]";
        }
    }

    public BitRateView(Context context) {
        super(context);

        this.context = context;
        fakeR = new FakeRWrapper(context);

        View rootView = LayoutInflater.from(context).inflate(fakeR.getLayout("bitrate_list_layout"), null);

        this.rootView = rootView.findViewById(fakeR.getId("bitrate_parent"));
        // Children 1 to 5 are the selectable rows, so the layout needs at least six children;
        // child 0 gets no row listener.
        for (int i = 1; i < 6; i++) {
            this.rootView.getChildAt(i).setOnClickListener(click);
        }
        focusBtn = this.rootView.findViewById(fakeR.getId("focus_btn"));
        focusBtn.setHapticFeedbackEnabled(false);
        focusBtn.setSoundEffectsEnabled(false);
        focusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (callback != null) {
                    callback.onAutoFocusBtnClick();
                }
            }
        });

        setContentView(rootView);
        setWidth(DeviceUtil.getPixelFromDip(210));
        setHeight(DeviceUtil.getScreenHeight(context) - DeviceUtil.getStatusBarHeight(context));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setCallback(CallBack callback) {
        this.callback = callback;
    }

    public void set540PVisible(boolean isVisible) {
        isSupport540 = isVisible;
        // Hiding tags 3, 4 and 5 leaves only tags 1 and 2, which matches what next allows when the
        // flag is false.
        if (!isVisible) {
            rootView.getChildAt(3).setVisibility(View.GONE);
            rootView.getChildAt(4).setVisibility(View.GONE);
            rootView.getChildAt(5).setVisibility(View.GONE);
        } else {
            rootView.getChildAt(3).setVisibility(View.VISIBLE);
            rootView.getChildAt(4).setVisibility(View.VISIBLE);
            rootView.getChildAt(5).setVisibility(View.VISIBLE);
        }
    }

    public void setSelect(int tag) {
        curPos = tag;
        // Also refreshes bitRateData, which a row click later hands to the callback; a tag that
        // maps outside the array falls back to index 1.
        getBitRateByPosition(tag - 1);
        for (int i = 1; i < 6; i++) {
            ViewGroup viewGroup = (ViewGroup) rootView.getChildAt(i);
            TextView text = (TextView) viewGroup.getChildAt(0);
            // Each row is a ViewGroup whose child 0 is the label and child 1 the selection marker;
            // only the row equal to tag gets the highlight color and shows its marker.
            if (i == tag) {
                text.setTextColor(Color.parseColor("#ff3c3c"));
            } else {
                text.setTextColor(Color.parseColor("#888888"));
            }
            viewGroup.getChildAt(1).setVisibility(tag == i ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private BitRateData bitRateData;

    private BitRateData getBitRateByPosition(int p) {
        //超出范围的档位
        if (p < 0 || p >= Constant.bitRateSTs.length) {
            p = P720_1 - 1;//默认使用比特率720P
        }
        bitRateData = new BitRateData(p, Constant.bitRateSTs[p]);
        return bitRateData;
    }


    public interface CallBack {
        public abstract void OnClick(BitRateData bitRateData);

        public abstract void onAutoFocusBtnClick();
    }


    public void show(BitRateData b) {
        // Presets are matched by their show text, and a match at array index 3 selects tag 4; if
        // no text equals b.show, row P720_1 is selected.
        int bPos = P720_1;
        for (int i = 0; i < Constant.bitRateSTs.length; i++) {
            if (Constant.bitRateSTs[i].showStr.equals(b.show)) {
                bPos = i + 1;
                break;
            }
        }
        setSelect(bPos);
        int dy = DeviceUtil.getStatusBarHeight(context);
        // The context must be an Activity; the popup is placed at the right edge, shifted down by
        // the status bar height.
        this.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.RIGHT, 0, dy);
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = rootView.indexOfChild(v);
            dismiss();
            // Tapping the row that is already selected only closes the popup, with no callback.
            if (curPos != tag) {
                setSelect(tag);
                if (callback != null) {
                    callback.OnClick(bitRateData);
                }
            }
        }
    };
}
