package com.loopj.android.http;

import android.util.Log;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * OkHttpUtils callback that hands the reply text to onSuccess(String) and any failure (no
 * connection, a non-2xx code, an unreadable body) to onFailure(Throwable), both on the main thread.
 */
public class MyAsyncHttpResponseHandler extends StringCallback {
    private static final String TAG = "MyAsyncHttpResponse";

    @Override
    public void onError(Call call, Exception e, int id) {
        onError(call, e);
    }

    @Override
    public void onResponse(String response, int id) {
        onResponse(response);
    }

    public void onError(Call call, Exception e) {
        onFailure(e);
    }

    public void onResponse(String response) {
        onSuccess(response);
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error) {
        Log.w(TAG, "request failed", error);
    }
}
