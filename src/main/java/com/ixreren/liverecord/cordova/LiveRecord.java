/*
 * Bridges a JavaScript "open" call to the native live-capture screen. execute copies the fields of
 * the first JSON argument into Intent extras, starts LiveCaptureActivity and keeps the callback
 * without answering it. onResume later answers that callback with success, which happens when the
 * host activity is back in the foreground after the capture screen. initialize hands the
 * Application to LiveApplication before the plugin is set up.
 */
package com.ixreren.liverecord.cordova;

import android.content.Intent;
import android.util.Log;

import com.ixreren.liverecord.network.util.UrlUtil;
import com.ixreren.liverecord.ui.LiveApplication;
import com.ixreren.liverecord.ui.LiveCaptureActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRecord extends CordovaPlugin {

    public static final String TAG = "LiveRecord";
    /**
     * Pending callback of the last "open" call; a second open before a resume replaces the first,
     * and that first callback is never answered.
     */
    CallbackContext context = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Runs before super.initialize, so LiveApplication is set up before any execute call can
        // start the capture activity.
        LiveApplication.init(cordova.getActivity().getApplication());
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Any other action returns false, which Cordova reports to JavaScript as an unknown
        // action.
        if ("open".equals(action)) {
            Log.v(TAG, "js invoke start");
            Intent intent = new Intent(cordova.getActivity(), LiveCaptureActivity.class);
            String pushUrl;
            long timeInterval;
            String gameId;
            String env;
            String token;
            String uId;
            String liveType;
            String sportType;
            String homeTeamId;
            String homeTeamName;
            String guestTeamId;
            String guestTeamName;
            String gameModel;
            // With an empty args array the activity still starts, just with no extras and
            // UrlUtil.env unchanged. A missing key makes getString or getLong throw JSONException,
            // which leaves execute before the activity starts and before the callback is stored.
            if (args.length() > 0) {
                JSONObject jsonObject = args.getJSONObject(0);
                pushUrl = jsonObject.getString("pushUrl");
                gameId = jsonObject.getString("gameId");
                token = jsonObject.getString("token");
                uId = jsonObject.getString("uId");
                env = jsonObject.getString("env");
                homeTeamId = jsonObject.getString("homeTeamId");
                homeTeamName = jsonObject.getString("homeTeamName");
                guestTeamId = jsonObject.getString("guestTeamId");
                guestTeamName = jsonObject.getString("guestTeamName");
                gameModel = jsonObject.getString("gameModel");
                liveType = jsonObject.getString("liveType");
                sportType = jsonObject.getString("sportType");
                timeInterval = jsonObject.getLong("timeInterval");
                intent.putExtra("pushUrl", pushUrl);
                intent.putExtra("gameId", gameId);
                intent.putExtra("token", token);
                intent.putExtra("uId", uId);
                intent.putExtra("homeTeamId", homeTeamId);
                intent.putExtra("homeTeamName", homeTeamName);
                intent.putExtra("guestTeamId", guestTeamId);
                intent.putExtra("guestTeamName", guestTeamName);
                intent.putExtra("gameModel", gameModel);
                intent.putExtra("liveType", liveType);
                intent.putExtra("sportType", sportType);
                intent.putExtra("timeInterval", timeInterval);
                // env is not passed as an extra; it goes into a static field of UrlUtil, so it
                // applies process-wide until the next open.
                UrlUtil.env = env;
            }
            context = callbackContext;
            cordova.getActivity().startActivity(intent);
            // Returning true without calling the callback leaves the JavaScript side waiting until
            // onResume sends success.
            return true;
        }
        return false;
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        Log.v("liveRecord", "onResume");
        // onResume also fires for resumes unrelated to "open"; with nothing pending nothing is
        // sent, and clearing the field means each open is answered at most once.
        if (context != null) {
            context.success();
            context = null;
        }
    }
}
