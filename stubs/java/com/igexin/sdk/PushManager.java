/*
 * Stands in for the GeTui push SDK client (com.igexin.sdk.PushManager): no push cloud can be reached here, so
 * the stand-in plays the device side of it. initialize() gives this install a client id (kept in the app's
 * private prefs "getui_standin"); turnOnPush() hands it to the app the way the SDK does, as a broadcast to the
 * app's own package with action "com.igexin.sdk.action.CLIENT_ID" and extras action=10002, clientid=<id>.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    public static final String ACTION = "com.igexin.sdk.action.CLIENT_ID";
    static final int ACTION_CLIENT_ID = 10002;

    private static final PushManager INSTANCE = new PushManager();

    private String clientId;
    private boolean on;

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
