package com.loopj.android.http;

import android.util.Log;

import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import okhttp3.Call;

/**
 * OkHttpUtils callback that parses the reply as JSON: an object goes to onSuccess(JSONObject), an
 * array to onSuccess(JSONArray). Text that is neither, and any failure of the request, goes to
 * onFailure(Throwable). Everything runs on the main thread.
 */
public class MyJsonHttpResponseHandler extends StringCallback {
    private static final String TAG = "MyJsonHttpResponse";

    @Override
    public void onError(Call call, Exception e, int id) {
        onFailure(e);
    }

    @Override
    public void onResponse(String response, int id) {
        onResponse(response);
    }

    public void onResponse(String response) {
        Object json;
        try {
            json = new JSONTokener(response.trim()).nextValue();
        } catch (JSONException e) {
            onFailure(e);
            return;
        }
        if (json instanceof JSONObject) {
            onSuccess((JSONObject) json);
        } else if (json instanceof JSONArray) {
            onSuccess((JSONArray) json);
        } else {
            onFailure(new JSONException("Reply is not a JSON object or array: " + response));
        }
    }

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(JSONArray response) {
    }

    public void onFailure(Throwable error) {
        Log.w(TAG, "request failed", error);
    }
}
