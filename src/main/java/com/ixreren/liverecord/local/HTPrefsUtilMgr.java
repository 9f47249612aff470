/*
 * Holds static HTPrefsUtils wrappers around SharedPreferences: one common store built by init, and
 * per-user stores that are created on first request and cached by user id. init must run first.
 * Before it, getCommonPrefs always throws, and getUserPrefs throws whenever the id is not already
 * cached.
 */
package com.ixreren.liverecord.local;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HTPrefsUtilMgr {

    private static Application application;
    private static Map<String, HTPrefsUtils> userPrefsUtils = new HashMap<String, HTPrefsUtils>();
    private static HTPrefsUtils prefsUtil;

    /**
     * 初始化，需最先调用
     *
     * @param app      application
     * @param pfsName  SharedPreferences 名称
     * @param mode     SharedPreferences 模式
     */
    public static void init(Application app, String pfsName, int mode) {
        // A null application or an empty name fails fast, so the store is never half set up.
        if (app == null || TextUtils.isEmpty(pfsName)) {
            throw new RuntimeException("HTPrefsUtilMgr init failure");
        }
        application = app;
        // Each init call replaces the common wrapper. Its editor is created once and reused for
        // every write through it.
        prefsUtil = new HTPrefsUtils();
        prefsUtil.prefs = application.getSharedPreferences(pfsName, mode) ;
        prefsUtil.editor = prefsUtil.prefs.edit();
    }

    public static HTPrefsUtils getCommonPrefs() {
        if (prefsUtil == null) {
            throw new RuntimeException("HTPrefsUtilMgr not init");
        }
        return prefsUtil;
    }

    /**
     * Synchronized, so callers asking for the same id at the same time get one shared cached
     * wrapper.
     */
    public synchronized static HTPrefsUtils getUserPrefs(String userId) {

        HTPrefsUtils prefsUtils = userPrefsUtils.get(userId);
        if (prefsUtils == null) {
            if (application == null) {
                throw new RuntimeException("HTPrefsUtilMgr not init");
            }
            prefsUtils = new HTPrefsUtils();
            // The file name is the id plus ".pfs", so id "42" uses "42.pfs" and a null id uses
            // "null.pfs".
            prefsUtils.prefs = application.getSharedPreferences(userId + ".pfs", Context.MODE_PRIVATE) ;
            prefsUtils.editor = prefsUtils.prefs.edit();
            // 按用户缓存
            userPrefsUtils.put(userId, prefsUtils);
        }
        return prefsUtils;
    }
}
