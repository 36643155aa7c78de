package app.config;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Whether the ad SDKs may read device-level data (device id, phone state, the external storage):
 * only once the user has agreed to the privacy statement (the flag the privacy dialog stores).
 */
public class FeatureSwitch {

    static final String KEY_AGREE_PRIVACY = "user_agree_privacy_dialog";

    public static boolean isEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_AGREE_PRIVACY, false);
    }
}
