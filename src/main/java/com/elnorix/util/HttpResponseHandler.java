/*
 * Turns the raw result from HttpRequester into onSuccess(ret, msg) when the status is 200 and the
 * body is JSON with an integer "ret". Every other outcome goes to onError.
 */
package com.elnorix.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析后端的 {ret, msg} 应答: HTTP 200 时 onSuccess(ret, msg), 否则 onError
 */
public abstract class HttpResponseHandler implements HttpRequester.ResponseCallback {
    public HttpResponseHandler(Context context, String tip) {
    }

    @Override
    public void respond(String data, int httpCode, String msg) {
        if (httpCode != 200) {
            onError(httpCode, msg);
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // A missing or non-integer "ret" throws JSONException just like an unparsable body
            // does; a missing "msg" becomes "".
            onSuccess(json.getInt("ret"), json.optString("msg", ""));
        } catch (JSONException e) {
            // On a parse failure the raw body is passed as the message, with the 200 status as the
            // code.
            onError(httpCode, data);
        }
    }

    public abstract void onSuccess(int ret, String msg);

    public abstract void onError(int code, String msg);
}
