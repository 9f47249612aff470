/*
 * Counts one per char below 0x80 and two per other char, so "ab中" gives 4.
 */
package com.ixreren.liverecord.core;

/**
 * Display length of overlay text: a Chinese (non-ASCII) character counts two, ASCII one.
 */
public class EnChValidate {
    public static int length(String value) {
        int len = 0;
        for (int i = 0; i < value.length(); i++) {
            len += value.charAt(i) < 0x80 ? 1 : 2;
        }
        return len;
    }
}
