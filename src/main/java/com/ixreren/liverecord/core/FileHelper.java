/*
 * Writes a byte array to a new .yuv file in files/catch, creating the folder when it is missing.
 */
package com.ixreren.liverecord.core;

import android.util.Log;

import com.ixreren.liverecord.ui.LiveApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves captured frames into the app's own storage.
 */
public class FileHelper {

    /**
     * Writes the bytes to a new file under files/catch; null when it cannot be written.
     */
    public static File saveBytes(byte[] bytes) {
        File dir = new File(LiveApplication.getInstance().getFilesDir(), "catch");
        // exists is checked first because mkdirs returns false for a folder that is already there;
        // only a failed creation returns null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "catch_" + System.currentTimeMillis() + ".yuv");
        // try-with-resources closes the stream on both paths, and a write error is logged and
        // turned into null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return file;
        } catch (IOException e) {
            Log.e("zzh", "save catch failed: " + e);
            return null;
        }
    }
}
