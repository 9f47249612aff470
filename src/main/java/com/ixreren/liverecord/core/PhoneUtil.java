/*
 * Static phone helpers: one starts a direct call to a number, and the other two keep the screen on
 * through one wake lock held in a static field. Because that lock is shared by every caller,
 * acquire and release must be paired across the whole app.
 */
package com.ixreren.liverecord.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

public class PhoneUtil {

    public final static String TEL = "tel:";
    public final static String ACTION_PHONE_CALL = "android.intent.action.CALL";
    /**
     * Non-null means a lock was created and has not yet gone through releaseWakeLock; while it is
     * set, further acquire calls do nothing.
     */
    private static PowerManager.WakeLock m_wakeLockObj = null;


    /**拔号*/
    public static void phoneCall(Context context,String userMobile){
        // The number is appended to the tel: scheme as given, with no formatting or checks; for
        // example 12345 becomes tel:12345.
        Uri phoneCallUri = Uri.parse(TEL + userMobile);
        Intent intent = new Intent(ACTION_PHONE_CALL, phoneCallUri);
        context.startActivity(intent);
    }

    /**
     * 获取PowerManager.WakeLock.FULL_WAKE_LOCK，使屏幕常亮。
     *
     */
    @SuppressWarnings("deprecation")
    public static void acquireWakeLock(Context context, long milltime) {
        if (m_wakeLockObj == null) {// 首先进行判断，当前电源管理策略没在请求才去请求
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
            // ON_AFTER_RELEASE keeps it lit briefly after release.
            m_wakeLockObj = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "PhoneUtil 屏幕长亮");
            //浅色画面强制开启屏幕长亮，(如果milltime>0 系统会自动取消灭屏，否则仍然需要手动释放，这里用无参的方法)
            if (milltime > 0) {
                m_wakeLockObj.acquire(milltime);
            } else {
                m_wakeLockObj.acquire();
            }

        }
    }
    
    /**
     * 取消屏幕常亮
     *
     */
    public static void releaseWakeLock() {
        if (m_wakeLockObj != null) {//判断当前请求是否为空，查看是否还需要进行释放操作
            // A timed lock that has already expired is no longer held; the field is cleared
            // either way, so a later acquire takes a new lock.
            if (m_wakeLockObj.isHeld()) {
                m_wakeLockObj.release();
            }
            m_wakeLockObj = null;
        }
    }

}
