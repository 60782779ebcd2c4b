/*
 * Stands in for the Meizu (Flyme) push client. No Flyme push cloud is reachable, so register/unRegister are
 * answered on the device: a broadcast to the app's own package (action "com.meizu.flyme.push.intent.MESSAGE")
 * that the app's MzPushMessageReceiver turns into onRegister / onUnRegister.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    public static final String ACTION = "com.meizu.flyme.push.intent.MESSAGE";

    public static void register(Context context, String appId, String appKey) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "register");
        if (appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty()) {
            intent.putExtra("pushId", UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName()).getBytes()).toString());
        }
        context.sendBroadcast(intent);
    }

    public static void unRegister(Context context, String appId, String appKey) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "unregister");
        context.sendBroadcast(intent);
    }
}
