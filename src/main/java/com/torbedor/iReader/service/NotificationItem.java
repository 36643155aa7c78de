package com.torbedor.iReader.service;

import java.io.Serializable;

/**
 * A notice that the app asks NotificationService to show; it travels in the add broadcast as a
 * Serializable extra.
 */
public class NotificationItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mTitle;
    public String mContent;

    public NotificationItem(String title, String content) {
        mTitle = title;
        mContent = content;
    }
}
