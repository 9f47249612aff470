/*
 * Builds one statistics log record for streaming: type and subtype codes, a level, stream figures,
 * and device, app and network details. Device and network fields are filled when the object is
 * constructed. ClientId and ClientVer are computed once per process and cached in static fields.
 * The fastjson annotations on getTimestamp and getVersion make those keys serialize as
 * "@timestamp" and "@version".
 */
package com.ixreren.liverecord.module;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.annotation.JSONField;
import com.ixreren.liverecord.ui.LiveApplication;
import com.ixreren.liverecord.util.NetworkUtils;
import com.ixreren.liverecord.util.TimeUtil;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * 描述: 直播统计需要记录上传的各种信息
 */

public class LogInfo {

    // ------------------------------log type

    public static final String TYPE_CAPS = "caps"; //开始推流
    /**
     * Type values travel in Type, while the numeric codes below travel in SubType.
     */
    public static final String TYPE_CAPT = "capt"; //结束推流
    public static final String TYPE_EXPS = "exps"; //异常-停止推流
    public static final String TYPE_CRASH = "crash"; //app crash



    // ---------------------------------------------subType

    public static final int PUSH_START = 301;
    public static final int PUSH_END = 303;
    public static final int SPEED = 300;
    public static final int GAME_START = 302;
    public static final int GAME_END = 304;
    public static final int CHANGE_BITRATE = 306;
    public static final int USER_FOCUS = 307;


    public static final int PUSH_FAIL = 401;
    public static final int FOCUS_FAIL = 402;
    public static final int APP_CRASH = 403;
    public static final int NON_CAMERA = 404;
    public static final int NON_MIC = 405;
    public static final int NON_NET = 406;
    public static final int NET_LOW = 407;
    public static final int BATTERY_LOW = 408;
    public static final int EXPT_STOP = 409;

    /**
     * 统计log级别
     */
    public static final String LogLvl_Exception = "1";
    public static final String LogLvl_Trace = "2";
    public static final String LogLvl_Point = "3";

    // --------------------------- keys
    public String AppId = "5000000";
    public String Type;
    public int SubType;
    public String LogLevel;
    public String TraceId;

    public String Reason;
    public int StreamSpeed;
    public int Rate;
    public String Resolution;

    /**
     * Manufacturer and model are joined with a colon.
     */
    public String PhoneM = Build.MANUFACTURER + ":" + Build.MODEL;
    public String OSVersion = Build.VERSION.RELEASE;
    public String ClientId = getUniquePseudoID();
    public String ClientPF = "Android";
    private String version = "1";
    /**
     * Captured when the object is built, not when it is sent. The pattern includes milliseconds
     * and a numeric zone offset such as +0800.
     */
    private String timestamp = TimeUtil.millisToStringDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Needs LiveApplication.getInstance() to be available when the first LogInfo is created.
     */
    public String ClientVer = getVersionName();
    public int Network ;


    public LogInfo() {
        // The order of the checks matters. 3G and 4G are tested before the general Wi-Fi and
        // mobile checks, so a 4G connection reports 5 rather than 2, and 3 is used when nothing
        // matches.
        if (NetworkUtils.is3G()) {
            Network = 4;
        } else if (NetworkUtils.is4G()) {
            Network = 5;
        } else if (NetworkUtils.isWlanNetwork()) {
            Network = 1;
        } else if (NetworkUtils.isMobileNetwork()) {
            Network = 2;
        } else {
            Network = 3;
        }
    }




    private static String pseudoID;

    public static String getUniquePseudoID() {
        if (pseudoID != null) {
            return pseudoID;
        } else {

            // The result is "35" followed by 13 digits, each the length of a Build string mod 10.
            // For example, a BOARD name of length 12 adds the digit 2.
            String m_szDevIDShort = "35" +
                    (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                    (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                    (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                    (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                    (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                    (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                    (Build.USER.length() % 10);

            String serial = Build.SERIAL;
            // When Build.SERIAL is null, the same field is read by reflection. If that throws,
            // including a null value hitting toString, serial stays "serial".
            if (serial == null) {
                serial = "serial";
                try {
                    Class<?> c = Class.forName("android.os.Build");
                    Field get = c.getField("SERIAL");
                    Object obj = get.get(null);
                    serial = obj.toString();
                } catch (Exception e) {
                }
            }

            // The two int hash codes are sign-extended into the UUID's high and low 64-bit halves.
            pseudoID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
            return pseudoID;
        }
    }


    private static String versionName;

    public static String getVersionName() {
        if (versionName != null) {
            return versionName;
        }

        PackageManager manager = LiveApplication.getInstance().getPackageManager();
        String packageName = LiveApplication.getInstance().getPackageName();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The fallback is cached as well, so the lookup is not retried for the rest of the
            // process.
            versionName = "unkown";
        }
        return versionName;
    }

    @JSONField(name = "@timestamp")
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @JSONField(name = "@version")
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


}
