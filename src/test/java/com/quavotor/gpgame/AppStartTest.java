/*
 * Starts MainActivity under Robolectric to check the Cordova launch URL, the LiveRecord plugin and
 * the application's start-up work. It then drives the plugin's open and close actions through a
 * callback that records every result. The second test shows that open rejects arguments with a key
 * missing and starts nothing. It also shows that open forwards the values as intent extras and
 * answers the JavaScript side exactly once, on the next resume.
 */
package com.quavotor.gpgame;

import android.content.Intent;

import com.ixreren.liverecord.cordova.LiveRecord;
import com.ixreren.liverecord.local.HTPrefsUtilMgr;
import com.ixreren.liverecord.network.util.UrlUtil;
import com.ixreren.liverecord.ui.LiveApplication;
import com.ixreren.liverecord.ui.LiveCaptureActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AppStartTest extends AppTestBase {

    @Test
    public void mainActivityLoadsConfigAndApplicationSetsUp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("file:///android_asset/www/index.html", ReflectionHelpers.getField(activity, "launchUrl"));
        CordovaWebView webView = ReflectionHelpers.getField(activity, "appView");
        assertTrue(webView.getPluginManager().getPlugin("LiveRecord") instanceof LiveRecord);

        assertEquals(RuntimeEnvironment.getApplication(), LiveApplication.getInstance());
        assertNotNull(HTPrefsUtilMgr.getCommonPrefs());
        // Some default uncaught-exception handler must be set once start-up is done.
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
        // The first copied asset is polled for up to 3 s; the font is then checked once, with no
        // further wait.
        waitUntil("assets copied", 3000, () -> new File(LiveApplication.getFileResPath("scorePanel.png")).length() > 0);
        assertTrue(new File(LiveApplication.getFileResPath("PingFang.ttf")).length() > 0);
    }

    @Test
    public void pluginOpenStartsCaptureScreenAndAnswersOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        CordovaWebView webView = ReflectionHelpers.getField(controller.get(), "appView");
        LiveRecord plugin = (LiveRecord) webView.getPluginManager().getPlugin("LiveRecord");
        final List<PluginResult> results = new ArrayList<>();
        // Collects every result the plugin sends instead of passing it on to the web view.
        CallbackContext callback = new CallbackContext("LiveRecord1", webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Every key gets "<key>-v" except env, which gets ".test"; timeInterval is given as the
        // string "-500".
        String[] keys = {"pushUrl", "gameId", "token", "uId", "env", "homeTeamId", "homeTeamName",
                "guestTeamId", "guestTeamName", "gameModel", "liveType", "sportType"};
        JSONObject values = new JSONObject().put("timeInterval", "-500");
        for (String key : keys) {
            values.put(key, key.equals("env") ? ".test" : key + "-v");
        }

        // A copy without sportType: open throws JSONException and no activity is started.
        JSONObject missing = new JSONObject(values.toString());
        missing.remove("sportType");
        try {
            plugin.execute("open", new JSONArray().put(missing), callback);
            fail("a missing key throws");
        } catch (JSONException expected) {
            assertNull(app.getNextStartedActivity());
        }
        // close returns false here.
        assertFalse(plugin.execute("close", new JSONArray(), callback));

        assertTrue(plugin.execute("open", new JSONArray().put(values), callback));
        Intent intent = app.getNextStartedActivity();
        assertEquals(LiveCaptureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("uId-v", intent.getStringExtra("uId"));
        assertEquals("sportType-v", intent.getStringExtra("sportType"));
        // The string "-500" arrives in the intent as the long -500.
        assertEquals(-500L, intent.getLongExtra("timeInterval", 0));
        // open also stores env in the static UrlUtil.env.
        assertEquals(".test", UrlUtil.env);
        // open itself sends no result.
        assertTrue(results.isEmpty());

        // The first pause and resume after open makes the plugin send a single OK result.
        controller.pause().resume();
        assertEquals(1, results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        // A second pause and resume sends nothing more, so the answer is given only once.
        controller.pause().resume();
        assertEquals(1, results.size());
    }
}
