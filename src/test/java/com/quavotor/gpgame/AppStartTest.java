package com.quavotor.gpgame;

import com.ixreren.liverecord.cordova.LiveRecord;
import com.ixreren.liverecord.local.HTPrefsUtilMgr;
import com.ixreren.liverecord.ui.LiveApplication;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void mainActivityLoadsConfigAndApplicationSetsUp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("file:///android_asset/www/index.html", ReflectionHelpers.getField(activity, "launchUrl"));
        PluginManager pluginManager = ReflectionHelpers.<CordovaWebView>getField(activity, "appView").getPluginManager();
        assertTrue(pluginManager.getPlugin("LiveRecord") instanceof LiveRecord);

        assertEquals(RuntimeEnvironment.getApplication(), LiveApplication.getInstance());
        HTPrefsUtilMgr.getCommonPrefs();
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
        File copied = new File(LiveApplication.getFileResPath("scorePanel.png"));
        for (int i = 0; i < 100 && !new File(LiveApplication.getFileResPath("PingFang.ttf")).exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(copied.length() > 0);
        ShadowLooper.idleMainLooper();
    }
}
