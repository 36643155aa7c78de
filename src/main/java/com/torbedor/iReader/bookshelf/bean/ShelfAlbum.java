package com.torbedor.iReader.bookshelf.bean;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

/**
 * A book album recommended on the shelf, as the album list answers it: id, name, picture,
 * sub-category and two extra texts.
 */
public class ShelfAlbum implements IMultiData {

    public String id;
    public String name;
    public String pic;
    public String category;
    public Ext ext = new Ext();

    public static class Ext {
        public String a;
        public String b;
    }

    @Override
    public int getDataType() {
        return 2;
    }
}
