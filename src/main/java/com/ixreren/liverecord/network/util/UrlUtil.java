/*
 * Builds endpoint URLs by putting the env suffix into the host name and appending the path alias.
 */
package com.ixreren.liverecord.network.util;

public class UrlUtil {

    /**
     * 环境后缀
     */
    public static String env = ".dev";


    public static String getURL(String alias) {
        return "http://gpgame" + env + ".api.backend.example/" + alias;
    }

    public static String getLogUrl(String alias) {
        return "http://log" + env + ".api.backend.example/" + alias;
    }
}
