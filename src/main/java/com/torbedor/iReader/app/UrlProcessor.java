package com.torbedor.iReader.app;

import android.text.TextUtils;

/**
 * Last touch on a request URL before it is sent: makes the URL name the given user, so that a
 * request built before the account changed (or with no user yet) asks for the current one. The
 * usr parameter's value is replaced, or usr is appended when the URL lacks it.
 */
public class UrlProcessor {
    public static final UrlProcessor INSTANCE = new UrlProcessor();

    public String process(String url, String userName) {
        if (url == null || TextUtils.isEmpty(userName)) {
            return url;
        }
        int q = url.indexOf('?');
        if (q >= 0) {
            String[] parts = url.substring(q + 1).split("&", -1);
            StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
            boolean found = false;
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                if (part.startsWith("usr=")) {
                    part = "usr=" + userName;
                    found = true;
                }
                if (i > 0) {
                    sb.append('&');
                }
                sb.append(part);
            }
            if (found) {
                return sb.toString();
            }
        }
        return url + (q >= 0 ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?") + "usr=" + userName;
    }
}
