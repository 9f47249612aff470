/*
 * Builds the status query for one sub-game: the shared envelope, with a body that holds only
 * gameId.
 */
package com.ixreren.liverecord.network.api;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGameStatus {

    private static String TAG = GetGameStatus.class.getSimpleName();

    /**
     * 查询子赛事状态
     */
    public JSONObject getRequest(String gameId) throws JSONException {
        return new Request(gameId).getRequest();
    }

    /**
     * Request is a non-static inner class, so it needs an enclosing instance; getRequest supplies
     * one, which is why callers create a GetGameStatus first.
     */
    public class Request extends BaseRequest {
        private final String gameId;

        public Request(String gameId) {
            this.gameId = gameId;
        }

        @Override
        protected JSONObject createBodyParas() throws JSONException {
            JSONObject body = new JSONObject();
            body.put("gameId", gameId);
            return body;
        }
    }
}
