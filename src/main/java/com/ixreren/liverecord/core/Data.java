/*
 * Pairs a byte buffer with its timestamp; AudioEncoder reuses these for PCM.
 */
package com.ixreren.liverecord.core;

public class Data {
    public byte[] buf;
    public long timestamp;

    public Data(byte[] buff, long timestamp) {
        this.buf = buff;
        this.timestamp = timestamp;
    }
}
