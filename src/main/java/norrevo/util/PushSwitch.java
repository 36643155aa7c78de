package norrevo.util;

import android.content.Context;

import app.push.NetConstants;

/**
 * The socket push's on/off state, kept in the app's preferences under NetConstants.SWITCH_KEY
 * (1: on).
 */
public class PushSwitch {
    public static final String PREFS_NAME = "norrevo_push";

    public static void setState(Context context, int state) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(NetConstants.SWITCH_KEY, state).apply();
    }
}
