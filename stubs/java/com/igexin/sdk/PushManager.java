/*
 * Stands in for the GeTui push SDK client (com.igexin.sdk.PushManager): no push cloud can be reached here, so
 * the stand-in plays the device side of it. initialize() gives this install a client id (kept in the app's
 * private prefs "getui_standin"); turnOnPush() hands it to the app the way the SDK does, as a broadcast to the
 * app's own package with action "com.igexin.sdk.action.CLIENT_ID" and extras action=10002, clientid=<id>.
 * While push is on, it fetches the pass-through messages the push cloud stand-in (stub.server.PushCloud) holds for
 * the client id and hands each to the app the same way, with extras action=10001, payload, taskid, messageid.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    public static final String ACTION = "com.igexin.sdk.action.CLIENT_ID";
    static final int ACTION_CLIENT_ID = 10002;
    static final int ACTION_PAYLOAD = 10001;

    private static final PushManager INSTANCE = new PushManager();

    private String clientId;
    private boolean on;
    private Thread pull;
    private Context pullFor;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).commit();
        }
    }

    public synchronized void turnOnPush(Context context) {
        if (clientId == null) {
            return;
        }
        on = true;
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", ACTION_CLIENT_ID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
        final Context app = context.getApplicationContext();
        if (pull != null && pull.isAlive() && pullFor == app) {
            return;
        }
        // one fetching thread, for the app (and its client id) that turned push on last
        pullFor = app;
        final String cid = clientId;
        pull = new Thread(() -> {
            while (isPushTurnedOn(app) && pulling(app)) {
                try {
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                            + stub.server.StandIns.HTTP_PORT + "/getui/pull?cid=" + cid).openConnection();
                    c.setReadTimeout(30000);
                    if (c.getResponseCode() != 200) {
                        c.disconnect();
                        continue;
                    }
                    java.io.ByteArrayOutputStream read = new java.io.ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; (n = c.getInputStream().read(b)) > 0; ) {
                        read.write(b, 0, n);
                    }
                    String body = read.toString("UTF-8");
                    Intent message = new Intent(ACTION);
                    message.setPackage(app.getPackageName());
                    message.putExtra("action", ACTION_PAYLOAD);
                    message.putExtra("taskid", "standin");
                    message.putExtra("messageid", body.substring(0, body.indexOf('\n')));
                    message.putExtra("payload", body.substring(body.indexOf('\n') + 1).getBytes());
                    if (pulling(app)) {
                        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> app.sendBroadcast(message));
                    }
                } catch (java.io.IOException e) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        }, "getui-pull");
        pull.setDaemon(true);
        pull.start();
    }

    private synchronized boolean pulling(Context app) {
        return pullFor == app;
    }

    public synchronized void turnOffPush(Context context) {
        on = false;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return on;
    }

    /** Receipt for a pass-through message; there is no cloud to report to, so nothing is sent. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return taskId != null && messageId != null;
    }
}
