/*
 * Builds the score-event upload request: the shared envelope, with a body holding the client id
 * and the events array.
 */
package com.ixreren.liverecord.network.api;

import com.alibaba.fastjson.JSON;
import com.ixreren.liverecord.module.GameEventInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadSimpleGameEvents {

    public JSONObject getRequest(String clientId,List<GameEventInfo> list) throws JSONException {
        return new Request(clientId,list).getRequest();
    }

    public class Request extends BaseRequest {
        private List<GameEventInfo> eventInfos = new ArrayList<GameEventInfo>();
        private String clientId;

        public Request(String clientId,List<GameEventInfo> eventInfos) {
            this.clientId = clientId;
            this.eventInfos = eventInfos;
        }

        @Override
        protected JSONObject createBodyParas() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("clientId", clientId);
            // The event list is serialized with fastjson and parsed again by org.json, so the
            // field names in the array are the ones fastjson derives from GameEventInfo; an empty
            // list gives an empty array.
            object.put("gameEvents", new JSONArray(JSON.toJSONString(eventInfos)));
            return object;
        }
    }
}
