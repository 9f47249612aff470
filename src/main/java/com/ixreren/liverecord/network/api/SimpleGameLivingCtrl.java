/*
 * Builds the start or end live command: the envelope body carries the game id and one of the four
 * status codes below.
 */
package com.ixreren.liverecord.network.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleGameLivingCtrl {

    /**
     * Codes 1 and 2 start and end a plain live session, and 3 and 4 do the same for the live-score
     * kind; Api picks between them from GameStatusInfo.isLiveScore().
     */
    public static final int START_LIVE = 1;
    public static final int END_LIVE = 2;
    public static final int START_LIVE_SCORE = 3;
    public static final int END_LIVE_SCORE = 4;


    /**
     * @param gameId 子赛事id
     * @param status 类型
     */
    public JSONObject getRequest(String gameId, int status) throws JSONException {
        return new Request(gameId, status).getRequest();
    }

    public class Request extends BaseRequest {
        private String gameId;
        private int status;

        public Request(String gameId, int status) {
            this.gameId = gameId;
            this.status = status;
        }

        @Override
        protected JSONObject createBodyParas() throws JSONException {
            JSONObject body = new JSONObject();
            body.put("gameId", gameId);
            body.put("status", status);
            return body;
        }
    }
}
