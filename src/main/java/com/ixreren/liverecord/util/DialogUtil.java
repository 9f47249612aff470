/*
 * Builds prompts for the live recording screens from layouts looked up by name through
 * FakeRWrapper. Three methods use a 270dp PopupWindow centered on the activity's decor view, and
 * they do not show it when the activity is finishing. showMsgDialog uses a non-cancelable Dialog
 * with a theme looked up by name instead. Each button click is forwarded to a listener; in the
 * two-button prompts the listener decides when to dismiss. The PopupWindow variants cast the
 * context to Activity before showing, so they need an Activity.
 */
package com.ixreren.liverecord.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public class DialogUtil {

    /**
     * The default handlers only dismiss the popup. A subclass that overrides a side must dismiss
     * the popup itself if it should still close.
     */
    public static abstract class OnDialogButtonClickListener {

        /**
         * 点击左侧按钮回调
         *
         * @param popupWindow 对话框 PopupWindow
         */
        public void onLeftBtnClick(PopupWindow popupWindow) {
            popupWindow.dismiss();
        }

        /**
         * 点击右侧按钮回调
         *
         * @param popupWindow 对话框 PopupWindow
         */
        public void onRightBtnClick(PopupWindow popupWindow) {
            popupWindow.dismiss();
        }

    }

    /**
     * Callback for a single button. Both single-button methods dismiss after calling it.
     */
    public interface OnMsgDialogButtonClickListener {

        /**
         * 点击确定按钮回调
         *
         * @param v 点击的View
         */
        void onBtnClick(View v);
    }

    /**
     * 结束比赛
     *
     * @param context 上下文对象
     * @param listener 结束比赛按钮回调
     */
    public static void showEndGameDialog(Context context, long pushTotalTime, long pushTotalData,
                                         OnDialogButtonClickListener listener) {
        // Shares the end-of-push layout and content with showEndPushDialogForNormal; only the
        // title differs.
        showDialog(context, "确定结束比赛？", pushTotalTime, pushTotalData, listener);
    }

    /**
     * 普通比赛结束推流对话框
     *
     * @param context 上下文对象
     * @param listener 结束推流对话框回调
     */
    public static void showEndPushDialogForNormal(Context context, long pushTotalTime,
                                                  long pushTotalData,
                                                  OnDialogButtonClickListener listener) {
        // Same popup as the end-game prompt, with a close-push title.
        showDialog(context, "关闭推流？", pushTotalTime, pushTotalData, listener);
    }

    /**
     * 对话框
     *
     * @param context 上下文对象
     * @param title 标题
     * @param pushTotalTime 推流时间
     * @param pushTotalData 推流流量
     * @param listener 对话框按钮回调
     */
    public static void showDialog(Context context, String title, long pushTotalTime,
                                  long pushTotalData,
                                  final OnDialogButtonClickListener listener) {
        // Layout and view ids are resolved by name at run time, so the names used below must match
        // the resource names.
        FakeRWrapper r = new FakeRWrapper(context);
        View contentView = View.inflate(context, r.getLayout("dialog_endgame_layout"), null);
        final PopupWindow popupWindow = new PopupWindow(context);
        // The width is fixed at 270dp converted to pixels, and the height follows the content.
        popupWindow.setWidth(DeviceUtil.getPixelFromDip(270f));
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background drawable (color 0) keeps the layout's own background visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setContentView(contentView);
        TextView tv = contentView.findViewById(r.getId("title"));
        tv.setText(title);
        tv = contentView.findViewById(r.getId("content"));
        // When TimeUtil.formatTime yields an empty or null string, the text falls back to zero
        // seconds.
        String timeStr = TimeUtil.formatTime(pushTotalTime);
        if (TextUtils.isEmpty(timeStr)) {
            timeStr = "0秒";
        }
        // Traffic is formatted by CommonUtil.ConvertByte; for example, 1572864 bytes shows as
        // 1.50MB.
        String dataStr = CommonUtil.ConvertByte(pushTotalData);
        tv.setText(String.format("推流时长: %s，消耗流量：%s", timeStr, dataStr));
        TextView leftBtn = contentView.findViewById(r.getId("dialog_left_btn"));
        // Haptic and sound feedback are turned off on both buttons.
        leftBtn.setHapticFeedbackEnabled(false);
        leftBtn.setSoundEffectsEnabled(false);
        TextView rightBtn = contentView.findViewById(r.getId("dialog_right_btn"));
        rightBtn.setHapticFeedbackEnabled(false);
        rightBtn.setSoundEffectsEnabled(false);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the popup, so it can dismiss it or keep it open.
                listener.onLeftBtnClick(popupWindow);
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightBtnClick(popupWindow);
            }
        });
        // When the activity is finishing, the popup is never shown and neither listener can be
        // called.
        if (!((Activity) context).isFinishing()) {
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 警告消息对话框
     *
     * @param context 上下文对象
     * @param content 提示内容
     * @param btnTxt 确定按钮提示文案
     * @param listener 确定按钮点击回调
     */
    public static void showMsgPrompt(Context context, String content, String btnTxt,
                                     final OnMsgDialogButtonClickListener listener) {
        FakeRWrapper r = new FakeRWrapper(context);
        // Uses the same message layout as showMsgDialog, but hosts it in a focusable PopupWindow.
        View contentView = View.inflate(context, r.getLayout("dialog_msg_layout"), null);
        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(DeviceUtil.getPixelFromDip(270f));
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setContentView(contentView);
        TextView tv = contentView.findViewById(r.getId("dialog_content"));
        tv.setText(content);
        TextView tv2 = contentView.findViewById(r.getId("dialog_btn"));
        tv2.setText(btnTxt);
        tv2.setHapticFeedbackEnabled(false);
        tv2.setSoundEffectsEnabled(false);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismissal, so the popup is still on screen while it
                // runs.
                listener.onBtnClick(v);
                popupWindow.dismiss();
            }
        });
        if (!((Activity) context).isFinishing()) {
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }


    /**
     * 警告消息对话框
     *
     * @param context 上下文对象
     * @param content 提示内容
     * @param btnTxt 确定按钮提示文案
     * @param listener 确定按钮点击回调
     */
    public static void showMsgDialog(Context context, String content, String btnTxt,
                                     final OnMsgDialogButtonClickListener listener) {
        FakeRWrapper r = new FakeRWrapper(context);
        // Same message layout as showMsgPrompt, hosted in a Dialog instead of a popup.
        View contentView = View.inflate(context, r.getLayout("dialog_msg_layout"), null);
        // The theme id is found by the type style and the name ThemeDialog, through the
        // two-argument getId.
        final Dialog dialog = new Dialog(context, r.getId("style", "ThemeDialog"));
        dialog.setContentView(contentView);
        // Back presses cannot close it, so the button is the only way out.
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Only the width is overridden, to 270dp in pixels; the other window attributes keep the
        // theme's values.
        p.width = DeviceUtil.getPixelFromDip(270f);
        dialogWindow.setAttributes(p);
        TextView tv = contentView.findViewById(r.getId("dialog_content"));
        tv.setText(content);
        TextView tv2 = contentView.findViewById(r.getId("dialog_btn"));
        tv2.setText(btnTxt);
        tv2.setHapticFeedbackEnabled(false);
        tv2.setSoundEffectsEnabled(false);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBtnClick(v);
                dialog.dismiss();
            }
        });
        // No finishing check or Activity cast is made before showing.
        dialog.show();
    }


    /**
     * 显示对话框
     *
     * @param context 上下文对象
     * @param content 对话框提示内容
     * @param leftTxt 左侧按钮提示文案
     * @param rightTxt 右侧按钮提示文案
     * @param listener 对话框按钮回调
     */
    public static void showDialog(Context context, String content, String leftTxt, String rightTxt,
                                  final OnDialogButtonClickListener listener) {
        // General two-button variant: the caller supplies the content and both button labels, the
        // layout is dialog_layout rather than the end-of-push layout, and no title or
        // outside-touch setting is applied.
        FakeRWrapper r = new FakeRWrapper(context);
        View contentView = View.inflate(context, r.getLayout("dialog_layout"), null);
        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(DeviceUtil.getPixelFromDip(270f));
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setContentView(contentView);
        TextView tv = contentView.findViewById(r.getId("dialog_content"));
        tv.setText(content);
        TextView leftBtn = contentView.findViewById(r.getId("dialog_left_btn"));
        leftBtn.setText(leftTxt);
        TextView rightBtn = contentView.findViewById(r.getId("dialog_right_btn"));
        rightBtn.setText(rightTxt);
        leftBtn.setHapticFeedbackEnabled(false);
        leftBtn.setSoundEffectsEnabled(false);
        // The left and right clicks go to the listener's two methods, whose defaults only dismiss.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftBtnClick(popupWindow);
            }
        });
        rightBtn.setHapticFeedbackEnabled(false);
        rightBtn.setSoundEffectsEnabled(false);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightBtnClick(popupWindow);
            }
        });
        // Same finishing check as the end-of-push popup, again casting the context to Activity.
        if (!((Activity) context).isFinishing()) {
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }
}
