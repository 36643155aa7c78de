/*
 * The receiver forwards only the register and set-alias command results, each to its static
 * listener, and ignores other commands. Each callback reads the listener into a local once, so a
 * listener changed between the check and the call is never invoked as null.
 */
package com.torbedor.iReader.thirdplatform.push.service;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Receives the Xiaomi push service's command results and hands the registration (with its regId)
 * and the alias results to the listeners MiPushAgent set.
 */
public class SubMIMessageReceiver extends PushMessageReceiver {

    /**
     * code is the command's result code; regId is the first command argument, or null when there
     * is none.
     */
    public interface OnRegisterListener {
        void onRegister(long code, String regId);
    }

    public interface OnSetAliasListener {
        void onSetAlias(long code, String message);
    }

    /**
     * These are volatile so that a listener set on one thread is seen by the receiver's callbacks
     * on another.
     */
    private static volatile OnRegisterListener sRegisterListener;
    private static volatile OnSetAliasListener sSetAliasListener;

    public static void setOnRegisterListener(OnRegisterListener listener) {
        sRegisterListener = listener;
    }

    public static void setOnSetAliasListener(OnSetAliasListener listener) {
        sSetAliasListener = listener;
    }

    /**
     * This returns null for a null or empty argument list, so listeners must accept a null regId
     * or message.
     */
    private static String firstArgument(MiPushCommandMessage message) {
        List<String> args = message.getCommandArguments();
        return args != null && !args.isEmpty() ? args.get(0) : null;
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
            OnRegisterListener listener = sRegisterListener;
            if (listener != null) {
                listener.onRegister(message.getResultCode(), firstArgument(message));
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        if (MiPushClient.COMMAND_SET_ALIAS.equals(message.getCommand())) {
            OnSetAliasListener listener = sSetAliasListener;
            if (listener != null) {
                listener.onSetAlias(message.getResultCode(), firstArgument(message));
            }
        }
    }
}
