/*
 * Stands in for the MiPush client. No MiPush cloud is reachable, so registration is answered on the device the
 * way the SDK answers it: a register-command result with a reg id derived from app id and device, delivered to
 * the app's PushMessageReceiver as a broadcast (action "com.xiaomi.mipush.RECEIVE_MESSAGE", own package).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    public static void registerPush(Context context, String appId, String appKey) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", COMMAND_REGISTER);
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            intent.putExtra("resultCode", 70000001L);
            intent.putExtra("reason", "invalid app id or key");
        } else {
            String regId = UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName()).getBytes()).toString();
            intent.putExtra("resultCode", 0L);
            intent.putExtra("arg", regId);
        }
        context.sendBroadcast(intent);
    }
}
