package com.torbedor.iReader.cartoon;

/**
 * Tells cartoon rows of the book table apart: a cartoon is downloaded page by page, so its row
 * keeps CARTOON_DOWN_SIZE as its downloaded total instead of a file size (the value the reading
 * history gives a cartoon it puts back on the shelf, ReadHistoryPresenter).
 */
public class CartoonUtil {

    public static final int CARTOON_DOWN_SIZE = 4369;

    public static boolean isCartoonBook(int downTotalSize) {
        return downTotalSize == CARTOON_DOWN_SIZE;
    }
}
