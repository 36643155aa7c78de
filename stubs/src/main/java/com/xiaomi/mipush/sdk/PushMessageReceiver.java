// Stand-in for the Xiaomi push SDK's receiver base class: the SDK turns the Xiaomi push service's
// broadcasts into the callbacks below. No Xiaomi push service runs here; a broadcast that carries a
// command result under KEY_MESSAGE, as the service would send it, reaches them.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** The extra that holds the delivered MiPushCommandMessage. */
    public static final String KEY_MESSAGE = "key_message";

    /** A registration's result goes to onReceiveRegisterResult; every command's to onCommandResult. */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(KEY_MESSAGE);
        if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
