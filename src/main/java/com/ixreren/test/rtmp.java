/*
 * Wraps a native RTMP client whose libraries load when the class is initialized. connectServer
 * connects, then sets the absolute time, and marks the connection open only if both native calls
 * return 0. sendAudio and sendVideo pass frames to nativeSend with type 0 or 1, and return -1
 * without calling native code while not connected.
 */
package com.ixreren.test;

import android.util.Log;

public class rtmp {
    static {
        // If any of these libraries cannot be found, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("ghttp");
        System.loadLibrary("rtmp");
        System.loadLibrary("rtmp-jni");
    }
    public final static int NO_ERROR = 0;
    public final static int ERROR_BUFFER = -1;
    public final static int ERROR_MEMORY = -2;
    public final static int ERROR_NETWORK = -3;
    public final static int ERROR_HEADER = -4;
    public final static int ERROR_METADATA = -5;

    private long preVideoTimestamp;
    private long preTimestamp;

    public int connectServer(String svrUrl, int absoluteTimeMs) {
        Log.d("zzh_send", "rtmp connectServer start " + Thread.currentThread().getName());
        int ret = nativeConnect(svrUrl);
        Log.d("zzh_send", "rtmp connectServer end");
        // A failing nativeConnect code is returned unchanged; if the time setup fails, the session
        // is disconnected and that error is returned, so isConnect stays false.
        if (ret == 0) {
            ret = nativeSetAbsoluteTimeMs(absoluteTimeMs);
            if (ret != 0) {
                nativeDisconnect();
            } else {
                isConnect = true;
            }
        }
        return ret;
    }

    boolean isConnect = false;

    public void disconnect() {
        if (isConnect) {
            Log.d("zzh_send", "connectServer dis start " + Thread.currentThread().getName());
            // Because the flag is cleared first, a second disconnect call does nothing.
            isConnect = false;
            nativeDisconnect();
            Log.d("zzh_send", "connectServer dis end");
        }
    }

    public int sendAudio(byte[] buf, long timestamp) {
        int ret = -1;
        if (isConnect) {
            // Type 0 marks audio and type 1 marks video for the native sender.
            ret = nativeSend(buf, 0, timestamp);
        }
        return ret;
    }

    public int sendVideo(byte[] buf, long timestamp) {
        int ret = -1;
        if (isConnect) {
            ret = nativeSend(buf, 1, timestamp);
        }
        return ret;
    }

    public void setAudioInfo(int channels, int sampleRate, int sampleBit) {
        // Unlike the send methods, this runs whether or not a connection is open, and the native
        // result is discarded.
        nativeSetAudioInfo(channels, sampleRate, sampleBit);
    }

    public void setVideoInfo(int width, int height, int fps) {
        nativeSetVideoInfo(width, height, fps);
    }

    public void setCfg(boolean openLog, boolean openDump) {
        // The native side takes int flags, so each boolean becomes 1 or 0.
        nativeEnableLogAndDump(openLog ? 1 : 0, openDump ? 1 : 0);
    }

    private native int nativeSetAbsoluteTimeMs(int absoluteTimeMs);

    private native int nativeConnect(String svrUrl);

    private native int nativeDisconnect();

    private native int nativeSend(byte[] data, int type, long timestamp);

    private native int nativeSetAudioInfo(int channels, int sampleRate, int sampleBit);

    private native int nativeSetVideoInfo(int width, int height, int fps);

    private native int nativeEnableLogAndDump(int openLog, int openDump);

}
