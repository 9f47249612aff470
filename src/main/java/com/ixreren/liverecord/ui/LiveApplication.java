/*
 * Holds the application as a static singleton and, on first creation, runs a one-time setup: it
 * stores the instance, makes a handler, opens preferences, turns on debug logging, registers a
 * crash handler and starts copying bundled assets. The copy runs on a background thread into a
 * subdirectory of the app's files directory, and getFileResPath builds paths into that directory.
 * init must run before getInstance, showMsg or getFileResPath is used, since they read the static
 * fields it sets.
 */
package com.ixreren.liverecord.ui;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.ixreren.liverecord.core.Constant;
import com.ixreren.liverecord.local.HTPrefsUtilMgr;
import com.ixreren.liverecord.util.LogManager;
import com.ixreren.liverecord.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LiveApplication extends Application{

    private static Application instance;
    /**
     * Guards init so that any call after the first does nothing.
     */
    private static boolean isInit=false;
    public static boolean isDebug = true;
    private static Handler handler;
    public static String  token;
    public static String  uid;

    public static Application getInstance() {
        return instance;
    }

    /**
     * 在主线程投递一个空任务，消息不会被显示
     *
     * @param msg
     */
    public static void showMsg(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void init(Application application) {
        if(!isInit){
            isInit = true;
            instance = application;
            // The no-argument Handler binds to the calling thread's looper; init is reached from
            // onCreate, so posts go to the main thread.
            handler = new Handler();
            HTPrefsUtilMgr.init(application, "live_record", MODE_PRIVATE);
            LogUtils.DEBUG=true;
            LogManager.getManager(application).registerCrashHandler();
            // Called last because the copy thread reads instance, which is set just above.
            initFileRes();
        }
    }

    private static void initFileRes(){
        new Thread(){
            @Override
            public void run() {
                File fileDir = instance.getFilesDir();
                File convertDir = new File(fileDir, Constant.CONVERT_NAME);
                if(!convertDir.exists()){
                    convertDir.mkdirs();
                }
                String[] resnames = {Constant.FN_BLACK_BG, Constant.FN_LIVE_LOGO, Constant.FN_MISO, Constant.FN_MISO_BOLD, Constant.FN_MISO_LIGHT, Constant.FN_PINGFANG, Constant.FN_SCOREPANEL};
                // Each name is copied on its own; an IOException for one is logged and the loop
                // moves on to the rest.
                for(String name : resnames){
                    try{
                        copyBigDataToFileDir(name,convertDir);
                        if(isDebug){
                            Log.d("zzh_copy","copy file:" + name);
                        }
                    }catch (IOException e){
                        if(isDebug){
                            Log.w("zzh_copy","copy fail file:" + name);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Builds the path only and does not check the file, which may not be copied yet because
     * copying runs in the background; for "a.png" it returns <filesDir>/<CONVERT_NAME>/a.png.
     */
    public static String getFileResPath(String filename){
        File fileDir = instance.getFilesDir();
        File convertDir = new File(fileDir, Constant.CONVERT_NAME);
        File file = new File(convertDir, filename);
        return file.getAbsolutePath();
    }

    private static void copyBigDataToFileDir(String sourceFileName, File destPath) throws IOException {
        InputStream myInput = instance.getAssets().open(sourceFileName);
        File destFile = new File(destPath, sourceFileName);
        // An existing file is kept as is and never overwritten, so each name is copied only once
        // per install. The copy is written under another name and renamed when whole, so a copy
        // cut off midway is not taken for the file on the next run.
        if (!destFile.exists()) {
            File partFile = new File(destPath, sourceFileName + ".part");
            OutputStream myOutput = null;
            try {
                myOutput = new FileOutputStream(partFile);
                byte[] buffer = new byte[1024];
                int length = myInput.read(buffer);
                // read returns -1 at the end of the stream, which stops the loop; a 2500-byte
                // asset is written as 1024, 1024 and then 452 bytes.
                while (length > 0) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }
                myOutput.flush();
            } finally {
                myInput.close();
                if (myOutput != null) {
                    myOutput.close();
                }
            }
            // Renaming happens only after the output stream is closed, so the final name never
            // points at a file that is still open.
            if (!partFile.renameTo(destFile)) {
                throw new IOException("rename fail:" + partFile);
            }
        } else {
            myInput.close();
            if(isDebug){
                Log.d("zzh_copy","has file:" + sourceFileName);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application setup goes through the same guarded init used by any other caller.
        init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogManager.getManager(getApplicationContext()).unregisterCrashHandler();
    }
}
