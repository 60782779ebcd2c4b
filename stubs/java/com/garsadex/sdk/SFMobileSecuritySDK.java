/*
 * Stand-in for the garsadex mobile security SDK (its VPN mode), which no registry serves and whose tunnel is
 * native. initSDK records the mode; startPasswordAuth checks the account against the stand-in gateway's
 * route POST /vpn/auth and reports the answer to the AuthResultListener on the main thread; queryTunnelStatus
 * tells whether the last sign-in opened the tunnel. The address handed to startPasswordAuth is only passed on
 * as a form field: the stand-in always talks to its own gateway setting (system property "garsadex.gateway",
 * by default http://127.0.0.1:18080), never to the address the caller names.
 */
package com.garsadex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.interval.AuthResultListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class SFMobileSecuritySDK {
    public static final int TUNNEL_STATUS_OFFLINE = 0;
    public static final int TUNNEL_STATUS_ONLINE = 1;
    /** Error code for a failure before the gateway answered (no route, no connection). */
    public static final int ERROR_NETWORK = -1;

    private static final SFMobileSecuritySDK INSTANCE = new SFMobileSecuritySDK();

    private Context context;
    private SFSDKMode mode;
    private int flags;
    private AuthResultListener authResultListener;
    private volatile int tunnelStatus = TUNNEL_STATUS_OFFLINE;
    private volatile String session;

    public static SFMobileSecuritySDK getInstance() {
        return INSTANCE;
    }

    public boolean initSDK(Context context, SFSDKMode mode, int flags, Map<String, Object> extra) {
        this.context = context;
        this.mode = mode;
        this.flags = flags;
        return true;
    }

    public void setAuthResultListener(AuthResultListener listener) {
        this.authResultListener = listener;
    }

    public int queryTunnelStatus() {
        return tunnelStatus;
    }

    static String gateway() {
        return System.getProperty("garsadex.gateway", "http://127.0.0.1:18080");
    }

    /** Signs in with a user name and password; the answer comes to the listener. */
    public boolean startPasswordAuth(final String address, final String userName, final String password) {
        if (mode == null) {
            return false;
        }
        final AuthResultListener listener = authResultListener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(main, listener, 0, new SFBaseMessage(0, "connecting"));
                SFBaseMessage result;
                boolean ok = false;
                try {
                    String body = "address=" + URLEncoder.encode(String.valueOf(address), "UTF-8")
                            + "&username=" + URLEncoder.encode(String.valueOf(userName), "UTF-8")
                            + "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(gateway() + "/vpn/auth").openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    int status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String text = read(in);
                    conn.disconnect();
                    JSONObject json = new JSONObject(text);
                    int code = json.optInt("code", ERROR_NETWORK);
                    result = new SFBaseMessage(code, json.optString("msg"));
                    ok = code == 0;
                    if (ok) {
                        session = json.optString("session");
                    }
                } catch (Exception e) {
                    result = new SFBaseMessage(ERROR_NETWORK, String.valueOf(e.getMessage()));
                }
                tunnelStatus = ok ? TUNNEL_STATUS_ONLINE : TUNNEL_STATUS_OFFLINE;
                post(main, listener, ok ? 1 : 2, result);
            }
        }, "sf-auth").start();
        return true;
    }

    private static void post(Handler main, final AuthResultListener listener, final int what,
                             final SFBaseMessage message) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    listener.onAuthProgress(SFAuthType.AUTH_TYPE_PASSWORD, message);
                } else if (what == 1) {
                    listener.onAuthSuccess(message);
                } else {
                    listener.onAuthFailed(SFAuthType.AUTH_TYPE_PASSWORD, message);
                }
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "{}";
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
