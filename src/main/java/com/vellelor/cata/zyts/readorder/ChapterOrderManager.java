package com.vellelor.cata.zyts.readorder;

/**
 * Whether chapter ordering (buying the next chapters ahead while reading) may run: it is off
 * while the shelf is in front, where no book is being read.
 */
public class ChapterOrderManager {

    private static final ChapterOrderManager INSTANCE = new ChapterOrderManager();
    private volatile boolean enabled = true;

    public static ChapterOrderManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
