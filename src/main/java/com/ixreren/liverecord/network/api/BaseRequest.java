/*
 * Gives every request a shared envelope: getRequest puts a common header under head and the
 * subclass body under body, so subclasses only have to supply createBodyParas.
 */
package com.ixreren.liverecord.network.api;

import com.ixreren.liverecord.local.HTPrefsUtilMgr;
import com.ixreren.liverecord.network.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    private static String TAG = BaseRequest.class.getSimpleName();

    protected JSONObject createHeaderParas() throws JSONException {
        JSONObject headObject = new JSONObject();
        headObject.put("rpcId", "0");
        headObject.put("platformId", "Android");
        // Token and uid are read from the common preferences each time a request is built, so
        // values stored later are picked up by the next request.
        headObject.put("accessToken", HTPrefsUtilMgr.getCommonPrefs().getString("token"));
        headObject.put("uid", HTPrefsUtilMgr.getCommonPrefs().getString("uid"));
        headObject.put("requestId", StringUtil.get32RandNum());
        headObject.put("sessionId", StringUtil.get32RandNum());
        headObject.put("appid", 5000000);
        return headObject;
    }

    protected abstract JSONObject createBodyParas() throws JSONException;

    public JSONObject getRequest() throws JSONException {
        JSONObject request = new JSONObject();
        request.put("head", createHeaderParas());
        request.put("body", createBodyParas());
        return request;
    }

    /**
     * Returns null here; in the shown code only UpLoadLog overrides it, to send a body without the
     * envelope.
     */
    protected JSONObject getBareRequest() throws JSONException {
        return null;
    }
}
