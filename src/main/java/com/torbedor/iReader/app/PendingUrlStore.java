package com.torbedor.iReader.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * URLs a web page waits to load once something happens elsewhere (e.g. a sign-in finishes),
 * stored by the URL of the page that waits for them.
 */
public class PendingUrlStore {

    private static final Map<String, String> PENDING = new ConcurrentHashMap<>();

    public static boolean hasPendingUrl(String pageUrl) {
        return pageUrl != null && PENDING.containsKey(pageUrl);
    }

    /** The URL waiting for pageUrl, or null. */
    public static String getPendingUrl(String pageUrl) {
        return pageUrl == null ? null : PENDING.get(pageUrl);
    }

    public static void clearPendingUrl(String pageUrl) {
        if (pageUrl != null) {
            PENDING.remove(pageUrl);
        }
    }

    /** The URL to load for pageUrl now: the one waiting for it, else pageUrl itself. */
    public static String resolvePendingUrl(String pageUrl) {
        String pending = getPendingUrl(pageUrl);
        return pending != null ? pending : pageUrl;
    }
}
