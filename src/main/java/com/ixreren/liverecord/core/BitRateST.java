package com.ixreren.liverecord.core;

/**
 * One quality preset: a display label, a bitrate in the units of Constant's *_R values, frame
 * width and height, needSpeed, and a resolution label.
 */
public class BitRateST {
    //用于描述 码率 和 描述
    //示例：   方案描述 画面描述   码率   宽度x长度
    // 720P（1.5M） 像素720P  码率1.5m   x       x
    public String showStr;
    public int bitRate;
    public int w;
    public int h;
    public int needSpeed;
    public String resolutionStr;
    public BitRateST(String showStr, int bitRate, int w, int h, int needSpeed, String resolutionStr) {
        this.showStr = showStr;
        this.bitRate = bitRate;
        this.w = w;
        this.h = h;
        this.needSpeed = needSpeed;
        this.resolutionStr = resolutionStr;
    }

    public BitRateST() {
    }
}
