package com.torbedor.iReader.account;

import android.webkit.CookieManager;

/**
 * Drops what the web pages keep of the logged-out session: Account.clearSession calls it when the
 * session key is cleared.
 */
public class SessionCleaner {

    public static void clear() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
