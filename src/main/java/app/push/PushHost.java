/*
 * Everything the push code needs from its host app: the Android context, app and session identity,
 * login state, network type, event reporting, thread registration and toasts.
 */
package app.push;

import android.content.Context;

public interface PushHost {
    Context getContext();

    String getAppId();

    String getChannelId();

    String getAppKey();

    String getSessionId();

    String getUserName();

    boolean isLoggedIn();

    int getNetType();

    void loadAccount();

    void reportEvent(String page, String action, int value, String extra);

    void registerThread(Thread t);

    void showToast(String msg);
}
