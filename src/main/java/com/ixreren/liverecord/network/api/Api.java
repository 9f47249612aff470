/*
 * Builds JSON requests through the request classes, picks an endpoint path and sends them with
 * Volley, reporting back through an OnHttpListener. Every POST call goes through httpBase, which
 * calls onHttpStart at once and then queues the request on the shared VolleyHelper queue; the
 * response or error comes later through the same listener. Game start and end share controlGame
 * and differ only in the status code they send. The stream address switch is the one GET call: it
 * rewrites the given address before sending and rewrites the reply text before handing it on.
 */
package com.ixreren.liverecord.network.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixreren.liverecord.bll.GameStatusInfo;
import com.ixreren.liverecord.module.GameEventInfo;
import com.ixreren.liverecord.module.LogInfo;
import com.ixreren.liverecord.network.VolleyHelper;
import com.ixreren.liverecord.network.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Api {

    private static final String TAG = "Api";

    public static void startGame(Context context, GameStatusInfo gameStatusInfo, OnHttpListener httpListener) {
        // A live-score game sends START_LIVE_SCORE (3) and any other game sends START_LIVE (1);
        // endGame below mirrors this with 4 and 2.
        int status = gameStatusInfo.isLiveScore() ? SimpleGameLivingCtrl.START_LIVE_SCORE : SimpleGameLivingCtrl.START_LIVE;
        controlGame(context, gameStatusInfo.gameId, status, httpListener);
    }

    public static void endGame(Context context, GameStatusInfo gameStatusInfo, OnHttpListener httpListener) {
        int status = gameStatusInfo.isLiveScore() ? SimpleGameLivingCtrl.END_LIVE_SCORE : SimpleGameLivingCtrl.END_LIVE;
        controlGame(context, gameStatusInfo.gameId, status, httpListener);
    }

    /**
     * 开始或结束直播
     */
    private static void controlGame(Context context, String gameId, int status, OnHttpListener httpListener) {
        // If building the JSON throws, only a debug log line is written and httpBase is never
        // reached, so the listener gets neither onHttpStart nor any result.
        try {
            JSONObject jsonObject = new SimpleGameLivingCtrl().getRequest(gameId, status);
            String url = UrlUtil.getURL("GameCommand/simpleGameLivingCtrl");
            httpBase(context, url, jsonObject, httpListener);
        } catch (Exception e) {
            Log.d("ethan", "controlGame 参数错误");
        }
    }

    /**
     * 查询子赛事状态
     */
    public static void getGameStatus(Context context, String gameId, OnHttpListener httpListener) {
        try {
            JSONObject jsonObject = new GetGameStatus().getRequest(gameId);
            String url = UrlUtil.getURL("QueryGameData/getGameStatus");
            httpBase(context, url, jsonObject, httpListener);
        } catch (Exception e) {
            Log.d("ethan", "getGameStatus 参数错误");
        }
    }

    /**
     * 上传比分
     */
    public static void uploadSimpleGameEvents(Context context, GameEventInfo gameEventInfo, OnHttpListener httpListener) {
        try {
            // The client id is always sent as an empty string here, and the single event is
            // wrapped in a one-element list because the request class takes a list.
            String clientId = "";
            List<GameEventInfo> gameEventInfoList = new ArrayList<>(1);
            gameEventInfoList.add(gameEventInfo);
            JSONObject jsonObject = new UploadSimpleGameEvents().getRequest(clientId, gameEventInfoList);
            String url = UrlUtil.getURL("GameCommand/uploadSimpleGameEvents");
            httpBase(context, url, jsonObject, httpListener);
        } catch (Exception e) {
            Log.d("ethan", "uploadSimpleGameEvents 参数错误");
        }
    }

    /**
     * 上传log
     */
    public static void uploadAppLog(Context context, List<LogInfo> datas, OnHttpListener httpListener) {
        try {
            JSONObject jsonObject = new UpLoadLog().getRequest(datas);
            // Log upload goes to the separate log host from UrlUtil.getLogUrl, and its body is the
            // flat object from UpLoadLog, not a head/body pair.
            String url = UrlUtil.getLogUrl("log/uploadAppLog");
            httpBase(context, url, jsonObject, httpListener);
        } catch (Exception e) {
            Log.d("ethan", "uploadPushLog 参数错误");
        }
    }

    private static void httpBase(Context context, String url, JSONObject jsonObject, final OnHttpListener httpListener) {
        Log.d(TAG, "url:" + url);
        Log.d(TAG, jsonObject.toString());
        // onHttpStart runs on the calling thread before the request is queued, so a listener can
        // react before any result arrives.
        httpListener.onHttpStart();
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        httpListener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                httpListener.onErrorResponse(volleyError);
            }
        });
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * 切换域名
     */
    public static void toSwitchUrl(Context context, String oldUrl,final OnHttpListener<String>  httpListener ){
        // The push address has its scheme and host prefix swapped for the HTTP form, and then
        // get_url=2 is appended; the suffix starts with an ampersand, so it joins a query string
        // already present in oldUrl.
        String url = null;
        if(oldUrl != null){
            url = oldUrl.replace("rtmp://wsvideopush","http://wsvideopush2");
        }
        url = url + "&get_url=2";

            httpGetBase(context , url , httpListener);
    }


    private static void httpGetBase(Context context, String url, final OnHttpListener httpListener) {
        httpListener.onHttpStart();

        StringRequest request = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response.toString());

                        String htUrl = null;
                        if(response != null){
                            // The reply text has its host value switched back from the HTTP host
                            // name to the push host name before the listener sees it; a null reply
                            // is passed on as null.
                            htUrl = response.replace("wsHost=wsvideopush2","wsHost=wsvideopush");
                        }
                        httpListener.onResponse(htUrl);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                httpListener.onErrorResponse(volleyError);
            }
        });

        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }


}
