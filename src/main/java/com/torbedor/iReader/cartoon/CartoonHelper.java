package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * Cartoon (comic) books as the shelf sees them.
 */
public class CartoonHelper {

    /** Whether a book of the given type is a cartoon (local, online, downloaded or serial). */
    public static boolean isCartoon(int type) {
        return type == BookItem.TYPE_CARTOON_LOCAL || type == BookItem.TYPE_CARTOON_ONLINE
                || type == BookItem.TYPE_CARTOON_DOWNLOAD || type == BookItem.TYPE_CARTOON_SERIAL;
    }
}
