/*
 * Classifies the active connection from ConnectivityManager as Wi-Fi, mobile, 3G or 4G, while
 * availability is taken from LiveView. Every call queries the system service again with nothing
 * cached, so results follow network changes. A missing service or no active network makes every
 * type check false.
 */
package com.ixreren.liverecord.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixreren.liverecord.core.LiveView;
import com.ixreren.liverecord.ui.LiveApplication;

/**
 * 网络状态, 通过 application context 查询当前激活的网络
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) LiveApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives null, which the callers read as "not this
        // type".
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        return LiveView.isNetworkAvailable();
    }

    public static boolean isWlanNetwork() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean is3G() {
        if (!isMobileNetwork()) {
            return false;
        }
        // The subtype is a TelephonyManager network type; only the UMTS, EVDO, HSPA-family, eHRPD
        // and TD-SCDMA types listed count as 3G, and any other type, LTE included, does not.
        switch (getActiveNetwork().getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return true;
            default:
                return false;
        }
    }

    public static boolean is4G() {
        // Only LTE counts as 4G.
        return isMobileNetwork() && getActiveNetwork().getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }
}
