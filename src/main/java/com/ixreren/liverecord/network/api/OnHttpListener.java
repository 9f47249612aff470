/*
 * Joins Volley's success and error callbacks with a start callback that fires before sending.
 */
package com.ixreren.liverecord.network.api;

import com.android.volley.Response;

public interface OnHttpListener<T> extends Response.Listener<T>, Response.ErrorListener {
    void onHttpStart();
}
