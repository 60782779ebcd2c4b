package cn.com.brivotia.mobile.android.net;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * How the SDK reaches its identity server: form posts to paths under the server address, answered
 * with JSON on the main thread.
 */
public interface NetworkInterface {

    interface NetworkCallback<T> {
        void onSucceed(@NonNull T data);

        void onFailed(@NonNull String reason);
    }

    /** Posts params as a form to path (e.g. "/MAuthServer/mobile/register.action"). */
    void httpPost(String path, Map<String, String> params, NetworkCallback<org.json.JSONObject> callback);

    /** The server address without a trailing slash, e.g. "http://127.0.0.1:18080". */
    String getExactHost();

    /** The server's certificate (Base64 X.509) that HTTPS connections trust, or null. */
    String getSSLTrustCert();

    void setTimeout(int milliseconds);
}
