package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

/**
 * A book recommended at the top of the shelf: what the banner shows and what opening it needs.
 */
public class ShelfBanner implements IMultiData {

    public int mBookId;
    public String mBookName;
    public String mBookDesc;
    public String mCoverUrl;
    public String mHotTips;
    public String mEncStr;

    @Override
    public int getDataType() {
        return 0;
    }
}
