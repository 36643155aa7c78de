package com.torbedor.iReader.read.ui.bean;

import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;

/**
 * The cash red envelope of the reader (cashPackInfo of the open-book config): on the detail page
 * (type -101) or at a chapter end (type -102), with its own interval (minutes) and link. It stays
 * enabled until it is completed; then it is valid again once its interval has passed.
 */
public class ReadRedEnvelopeItem extends RedEnvelopesTask {
    public boolean isCompleted;
    private int interval;
    private String jumpUrl;

    public boolean isEnabled() {
        return !isCompleted;
    }

    @Override
    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
