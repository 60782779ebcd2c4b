/*
 * Sends form-encoded POSTs to one fixed server and delivers each parsed JSON reply or error text
 * to a callback on the main thread. httpPost starts a new thread for each call. That thread opens
 * an InfosecHttpsURLConnection for serverUrl plus path, pins serverCert when one is given, writes
 * the encoded form body and, on HTTP 200, parses the body it reads as JSON. Each call posts
 * exactly one of onSucceed or onFailed through mainHandler, and the connection is disconnected on
 * every path.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.brivotia.mobile.android.net.InfosecHttpsURLConnection;
import cn.com.brivotia.mobile.android.net.InfosecURLStreamHandler;
import cn.com.brivotia.mobile.android.net.NetworkInterface;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The network interface IMSSdk.initialization builds from a server URL: each post runs on its own
 * thread and its answer is handed to the callback on the main thread.
 */
public class DefaultNetworkInterface implements NetworkInterface {

    private final String serverUrl;
    private final String serverCert;
    /**
     * Connect and read timeout in milliseconds, read by each worker as it sets up its connection,
     * so setTimeout affects only posts whose worker has not reached that point.
     */
    private int timeout = 30000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DefaultNetworkInterface(Context context, String serverUrl, String serverCert) {
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        this.serverCert = serverCert;
    }

    @Override
    public void httpPost(final String path, final Map<String, String> params,
                         final NetworkCallback<JSONObject> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                InfosecHttpsURLConnection conn = null;
                try {
                    // The URL is parsed with the default handler and then given to
                    // InfosecURLStreamHandler directly, so the connection is always the wrapper
                    // that can pin a certificate.
                    conn = (InfosecHttpsURLConnection)
                            new InfosecURLStreamHandler().openConnection(new URL(serverUrl + path));
                    // A null or empty certificate leaves the platform's default trust in place.
                    if (!TextUtils.isEmpty(serverCert)) {
                        conn.setTrustCert(serverCert);
                    }
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    // getOutputStream must come after setRequestMethod("POST"), which is what
                    // turns output on in the wrapper.
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(encode(params));
                    } finally {
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // A body that is not a JSON object throws here and ends in onFailed, not
                        // onSucceed.
                        final JSONObject json = new JSONObject(read(conn.getInputStream()));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSucceed(json);
                            }
                        });
                        // Returning skips the failure post below; the finally block still
                        // disconnects.
                        return;
                    }
                    // Non-200 answers are reported as code and message, e.g. "404:Not Found",
                    // without reading the body.
                    error = code + ":" + conn.getResponseMessage();
                } catch (Exception e) {
                    // Any failure, such as a bad URL, a bad certificate or a timeout, becomes the
                    // exception's string.
                    error = String.valueOf(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The final copy lets the anonymous Runnable capture the error text.
                final String reason = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(reason);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds key=value pairs joined by '&' in the map's iteration order; {a:"x y", b:null} gives
     * "a=x+y&b=". A null map gives an empty body.
     */
    private static byte[] encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString().getBytes("UTF-8");
    }

    /**
     * Copies the stream into memory in 4 KB chunks until end of stream, then decodes the bytes as
     * UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            os.write(buf, 0, n);
        }
        in.close();
        return os.toString("UTF-8");
    }

    @Override
    public String getExactHost() {
        return serverUrl;
    }

    @Override
    public String getSSLTrustCert() {
        return serverCert;
    }

    @Override
    public void setTimeout(int milliseconds) {
        timeout = milliseconds;
    }
}
