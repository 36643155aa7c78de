package com.torbedor.iReader.cartoon;

/**
 * Rules on cartoon chapters ("paints") that the reader's pages ask.
 */
public class CartoonChapterHelper {

    /**
     * Whether the page's chapter is read without paying: a page with no tag is reloaded by its
     * chapter id, as a free one.
     */
    public static boolean isFree(CartoonPaintHead.ChapterTag tag) {
        return tag == null || !CartoonHelper2.isPayType(tag.feeType);
    }
}
