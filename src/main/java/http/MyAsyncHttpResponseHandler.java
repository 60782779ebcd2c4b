package http;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * loopj handler for AsyncHttpClient requests that gives the reply as text. A failure also goes to
 * onFailure(Throwable, String) with the error and whatever text came back.
 */
public class MyAsyncHttpResponseHandler extends TextHttpResponseHandler {
    private static final String TAG = "MyAsyncHttpResponse";

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(throwable, responseString);
    }

    public void onFailure(Throwable error, String content) {
        Log.w(TAG, "request failed", error);
    }
}
