/*
 * Gives empty defaults for all three callbacks on JSON replies, so a subclass overrides only the
 * ones it needs.
 */
package com.ixreren.liverecord.network.api;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class SimpleOnHttpListener implements OnHttpListener<JSONObject>{
    @Override
    public void onHttpStart() {

    }

    @Override
    public void onResponse(JSONObject jsonObject) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
