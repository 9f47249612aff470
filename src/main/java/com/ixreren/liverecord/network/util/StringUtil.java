/*
 * Builds a 32-character string of decimal digits from one shared Random; each digit comes from
 * nextInt(10), so leading zeros can occur.
 */
package com.ixreren.liverecord.network.util;

import java.util.Random;

public class StringUtil {
    private static final Random random = new Random();

    /**
     * 32位随机数字串, 用作 requestId / sessionId
     */
    public static String get32RandNum() {
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < 32; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
