package com.torbedor.iReader.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The notices waiting to be shown, one per kind (NoticeConstants.NOTICE_KIND_*): adding a notice
 * of a kind replaces the one held for it.
 */
public class NoticeManager {
    private static final NoticeManager INSTANCE = new NoticeManager();
    private final Map<Integer, NotificationItem> notices = new LinkedHashMap<>();

    private NoticeManager() {
    }

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addNotice(int key, NotificationItem item) {
        if (item == null) {
            return;
        }
        notices.put(key, item);
    }

    public synchronized void removeNotice(int key) {
        notices.remove(key);
    }

    public synchronized void clearNotices() {
        notices.clear();
    }

    /** A copy of the notices held, by kind, in the order they were added. */
    public synchronized Map<Integer, NotificationItem> getNotices() {
        return new LinkedHashMap<>(notices);
    }
}
