package com.torbedor.iReader.thirdplatform.push;

import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * Custom (pass-through) push messages and the push identity of this install. A custom message
 * whose payload is a message-centre notice (it carries "source_type") updates the message centre;
 * others are only logged.
 */
public class CustomMessageDispatcher {
    private static final String TAG = "push_CustomMessage";

    public static void dispatch(String custom, String raw) {
        if (TextUtils.isEmpty(custom)) {
            return;
        }
        try {
            JSONObject payload = new JSONObject(custom);
            if (payload.has("source_type")) {
                MessageCenterManager.getInstance().handlePushPayload(custom);
                return;
            }
        } catch (Exception e) {
            // not a JSON payload
        }
        LOG.I(TAG, "unhandled custom message: " + raw);
    }

    /** The push alias: the signed-in user's name, "" when nobody is signed in. */
    public static String getAlias() {
        return SPHelper.getInstance().getString("UserName", "");
    }

    /** This install's client id on the long connection: the device's id. */
    public static String getYunbaCid() {
        return DeviceInfor.getDeviceId();
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(APP.getAppContext()).areNotificationsEnabled();
    }
}
