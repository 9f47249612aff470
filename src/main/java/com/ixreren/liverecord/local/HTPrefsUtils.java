/*
 * Reads go straight to prefs, while writes only stage changes on the shared editor and return it.
 * The caller must commit or apply that editor for anything to be saved. Objects round-trip as JSON
 * text through a single Gson instance.
 */
package com.ixreren.liverecord.local;

import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences wrapper; HTPrefsUtilMgr sets prefs and editor. Objects are stored as JSON
 * through Gson, which also restores final fields (BitRateView.BitRateData).
 */
public class HTPrefsUtils {
    private static final Gson gson = new Gson();

    /**
     * Package-private so the manager in this package can assign them; both stay null until it
     * does.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public SharedPreferences.Editor putString(String key, String value) {
        return editor.putString(key, value);
    }

    public SharedPreferences.Editor putJson(String key, Object value) {
        return editor.putString(key, gson.toJson(value));
    }

    /**
     * null when nothing is stored under key.
     */
    public <T> T getJson(String key, Class<T> clazz) {
        String json = prefs.getString(key, null);
        // gson.fromJson throws JsonSyntaxException on stored text that is not valid JSON for
        // clazz.
        return json == null ? null : gson.fromJson(json, clazz);
    }

    public SharedPreferences.Editor remove(String key) {
        return editor.remove(key);
    }
}
