/*
 * Holds the one global switch that gates debug log output.
 */
package com.ixreren.liverecord.util;

public class LogUtils {
    /**
     * LiveApplication.init turns it on; LogManagerImpl.log prints only while it is set.
     */
    public static boolean DEBUG = false;
}
