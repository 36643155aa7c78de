// Stand-in for the Shumei anti-fraud SDK: its service can't be reached here, so create reports an error to the registered callback and there is no device id ("").
package com.ishumei.smantifraud;

import android.content.Context;

import java.util.Set;

public class SmAntiFraud {
    /** Error code reported when the Shumei service is not available. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    public interface IServerSmidCallback {
        void onSuccess(String boxId);

        void onError(int resultCode);
    }

    public static class SmOption {
        public void setOrganization(String organization) {
        }

        public void setAppId(String appId) {
        }

        public void setPublicKey(String publicKey) {
        }

        public void usingShortBoxData(boolean shortBoxData) {
        }

        public void setNotCollect(Set<String> notCollect) {
        }
    }

    private static IServerSmidCallback serverIdCallback;

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        serverIdCallback = callback;
    }

    public static void create(Context context, SmOption option) {
        IServerSmidCallback callback = serverIdCallback;
        if (callback != null) {
            callback.onError(ERROR_NOT_AVAILABLE);
        }
    }

    public static String getDeviceId() {
        return "";
    }
}
