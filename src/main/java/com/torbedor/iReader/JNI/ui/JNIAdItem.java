package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

/**
 * An item the engine places in the page flow (an ad, a chapter-end entry): its id, its kind, the
 * area it takes and whether it may not have a page of its own.
 */
public class JNIAdItem {
    /** The kinds of item, by the value the engine knows them by. */
    public enum JNIAdItemType {
        AD_ITEM_PAGE_BETWEEN_PAGE(1);

        public final int value;

        JNIAdItemType(int value) {
            this.value = value;
        }
    }

    public int adId;
    public int adType;
    public RectF adRect;
    public boolean adForbidSelfPage;
}
