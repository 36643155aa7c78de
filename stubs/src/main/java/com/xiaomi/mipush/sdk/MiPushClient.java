// Stand-in for the Xiaomi push SDK client: no Xiaomi push service here, so registration never yields a regId and no alias is set.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";

    /**
     * The real SDK answers through the app's push receiver; with no Xiaomi service there is no
     * answer, so the app stays unregistered.
     */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>();
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void unsetAlias(Context context, String alias, String category) {
    }

    public static void enablePush(Context context) {
    }

    public static void disablePush(Context context) {
    }
}
