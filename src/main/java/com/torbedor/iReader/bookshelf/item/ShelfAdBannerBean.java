package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

/**
 * An ad entry at the top of the shelf.
 */
public class ShelfAdBannerBean implements IMultiData {

    @Override
    public int getDataType() {
        return 1;
    }
}
