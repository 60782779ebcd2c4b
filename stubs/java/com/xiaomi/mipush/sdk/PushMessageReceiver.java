/*
 * Stands in for the MiPush receiver base class: a broadcast carrying "command" is a command result (a register
 * result goes to both onCommandResult and onReceiveRegisterResult); one carrying "content" is a pass-through
 * message.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command != null) {
            List<String> args = new ArrayList<>();
            if (intent.getStringExtra("arg") != null) {
                args.add(intent.getStringExtra("arg"));
            }
            MiPushCommandMessage msg = new MiPushCommandMessage(command, args,
                    intent.getLongExtra("resultCode", 0L), intent.getStringExtra("reason"));
            onCommandResult(context, msg);
            if (MiPushClient.COMMAND_REGISTER.equals(command)) {
                onReceiveRegisterResult(context, msg);
            }
        } else if (intent.getStringExtra("content") != null) {
            MiPushMessage msg = new MiPushMessage();
            msg.setContent(intent.getStringExtra("content"));
            msg.setTopic(intent.getStringExtra("topic"));
            msg.setAlias(intent.getStringExtra("alias"));
            msg.setDescription(intent.getStringExtra("description"));
            onReceivePassThroughMessage(context, msg);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /**
     * This and onNotificationMessageArrived are never called by this stub's onReceive, unlike the
     * MiPush SDK, which calls them when a notification message is clicked or arrives.
     */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
