/*
 * Builds the log upload payload, which unlike the other requests has no head/body envelope: it is
 * a flat object holding an app name and the serialized log list.
 */
package com.ixreren.liverecord.network.api;

import com.alibaba.fastjson.JSON;
import com.ixreren.liverecord.module.LogInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadLog {

    public JSONObject getRequest(List<LogInfo> logInfos) throws JSONException {
        return new Request(logInfos).getBareRequest();
    }


    public class Request extends BaseRequest {
        private List<LogInfo> logInfos = new ArrayList<>();

        public Request(List<LogInfo> logInfos) {
            this.logInfos = logInfos;
        }

        @Override
        protected JSONObject createHeaderParas() throws JSONException {
            return super.createHeaderParas();
        }

        @Override
        protected JSONObject createBodyParas() throws JSONException {
            return null;
        }

        /**
         * Calling getRequest on this class always throws, which forces use of getBareRequest;
         * createBodyParas is never reached through this path.
         */
        @Override
        public JSONObject getRequest() throws JSONException {
            throw new IllegalArgumentException("use getBareRequest.");
        }

        @Override
        protected JSONObject getBareRequest() throws JSONException {
            JSONObject request = new JSONObject();
            request.put("appName","logoneexception");
            // fastjson turns the LogInfo list into JSON text, and org.json parses that text back
            // into a JSONArray; a null list gives the text null, which JSONArray rejects, so the
            // list must not be null.
            request.put("logModels", new JSONArray(JSON.toJSONString(logInfos)));
            return request;
        }


    }
}
