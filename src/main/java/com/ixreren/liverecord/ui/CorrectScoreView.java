/*
 * A small popup for correcting one side's score: the minus and plus buttons change a working value
 * shown in the text, and nothing is reported until the popup closes. show resets the value and
 * places the popup above the anchor. On dismiss the callback gets onDismiss, then onChangeScore
 * with the side flag only if the value differs from the one passed to show. Each callback fires
 * only if a callback is set at that moment.
 */
package com.ixreren.liverecord.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixreren.liverecord.util.DeviceUtil;
import com.ixreren.liverecord.util.FakeRWrapper;

public class CorrectScoreView extends PopupWindow {

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        public void onShow();

        public void onDismiss();

        public void onChangeScore(int s, boolean isLeft);
    }

    private boolean isLeft;
    private int value;
    /**
     * The value passed to the last show; dismiss compares against it to decide whether to report a
     * change.
     */
    private int valueOnShow;
    private View minusView, plusView;
    private TextView textView;
    private FakeRWrapper fakeRWrapper;
    private Context ctx;

    public CorrectScoreView(Context ctx, boolean isLeft, View anchorView) {
        super(ctx);
        this.ctx = ctx;
        this.isLeft = isLeft;
        this.anchorView = anchorView;
        init();
    }


    private void init() {
        fakeRWrapper = new FakeRWrapper(ctx);

        View view = LayoutInflater.from(ctx).inflate(fakeRWrapper.getLayout("correct_score_layout"), null);
        minusView = view.findViewById(fakeRWrapper.getId("pick_minus"));
        minusView.setHapticFeedbackEnabled(false);
        minusView.setSoundEffectsEnabled(false);
        minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                value--;
                // Minus stops at 0, while plus has no upper limit.
                if (value < 0) {
                    value = 0;
                }
                textView.setText(String.valueOf(value));
            }
        });

        plusView = view.findViewById(fakeRWrapper.getId("pick_plus"));
        plusView.setHapticFeedbackEnabled(false);
        plusView.setSoundEffectsEnabled(false);
        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                value++;
                textView.setText(String.valueOf(value));
            }
        });

        textView = view.findViewById(fakeRWrapper.getId("pick_val"));


        setContentView(view);

        setWidth(DeviceUtil.getPixelFromDip(225));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        //点击popWindow外部弹出popWindow消失
        this.setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callBack != null) {
                    callBack.onDismiss();
                }
                // For example, shown with 3, then plus and minus, leaves 3, so only onDismiss is
                // sent; shown with 3 and plus pressed once, onChangeScore(4, isLeft) follows.
                if (callBack != null && valueOnShow != value) {
                    callBack.onChangeScore(value, isLeft);
                }
            }
        });
    }

    private View anchorView;

    public void show(int value) {
        if (callBack != null) {
            callBack.onShow();
        }
        valueOnShow = value;
        this.value = value;
        textView.setText(String.valueOf(value));
        int popW = DeviceUtil.getPixelFromDip(225);
        int popH = DeviceUtil.getPixelFromDip(50);
        int anchorWidth = anchorView.getWidth();
        // The anchor must be a ScoreCardView, or this cast fails.
        int anchorScoreWidth = ((ScoreCardView) anchorView).getTeamScoreViewWidth();

        int x = 0;
        int[] loc = new int[2];
        int py = DeviceUtil.getPixelFromDip(20);
        anchorView.getLocationInWindow(loc);
        // Left case: with popW 450 px, score width 100 and anchor width 800, x = 800 - 225 - 50 =
        // 525, so the popup's middle is at 750, over a score view at the anchor's right end; no
        // loc[0] offset is added, so x counts from the window's left edge.
        if (isLeft) {
            x = anchorWidth - popW / 2 - anchorScoreWidth / 2;
            // Vertically the popup sits 20 dp above the anchor's top: with a top of 600, popH 100
            // and a gap of 40, y = 600 - 100 - 40 = 460.
            py = loc[1] - popH - py;
        } else {
            // Right case: with loc[0] = 900 and the same sizes, x = 900 - (225 - 50) = 725, so the
            // popup's middle is at 950, over a score view at the anchor's left end.
            x = loc[0] - (popW / 2 - anchorScoreWidth / 2);
            py = loc[1] - popH - py;
        }

        showAtLocation(anchorView, Gravity.NO_GRAVITY, x, py);
    }
}
