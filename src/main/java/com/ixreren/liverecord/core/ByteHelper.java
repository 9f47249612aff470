/*
 * print has an empty body, so calls to it do nothing.
 */
package com.ixreren.liverecord.core;

public class ByteHelper {

    public static void print(byte[] data) {
    }
}
