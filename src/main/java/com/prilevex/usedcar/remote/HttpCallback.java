package com.prilevex.usedcar.remote;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Answer of one HttpClient call, delivered on the main thread: the server's JSON reply, or the
 * Volley error when the request could not be completed.
 */
public interface HttpCallback {

    void onSuccess(JSONObject response);

    void onFail(VolleyError error);
}
