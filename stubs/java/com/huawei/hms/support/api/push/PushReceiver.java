/*
 * Stands in for the HMS push receiver base class: turns the HMS broadcasts into its callbacks. A broadcast with
 * extra "token" is a token, one with byte[] "pushMsg" a pass-through message, one with boolean "pushState" the
 * push state, one with "event" (an Event name) a notification event.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (extras.containsKey("token")) {
            onToken(context, extras.getString("token"), extras);
        } else if (extras.containsKey("pushMsg")) {
            onPushMsg(context, extras.getByteArray("pushMsg"), extras);
        } else if (extras.containsKey("pushState")) {
            onPushState(context, extras.getBoolean("pushState"));
        } else if (extras.containsKey("event")) {
            onEvent(context, Event.valueOf(extras.getString("event")), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
