package com.torbedor.iReader.cartoon;

/**
 * Tells cartoon rows of the book table apart: a cartoon is downloaded page by page, so its row
 * keeps CARTOON_DOWN_SIZE as its downloaded total instead of a file size.
 */
public class CartoonUtil {

    public static final int CARTOON_DOWN_SIZE = -2;

    public static boolean isCartoonBook(int downTotalSize) {
        return downTotalSize == CARTOON_DOWN_SIZE;
    }
}
