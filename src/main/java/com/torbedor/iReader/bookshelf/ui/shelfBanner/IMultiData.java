package com.torbedor.iReader.bookshelf.ui.shelfBanner;

/**
 * An entry of the shelf's top area (a recommended book, an ad, an album). getDataType tells which:
 * 0 book recommendation (ShelfBanner), 1 ad (ShelfAdBannerBean), 2 album (ShelfAlbum).
 */
public interface IMultiData {

    int getDataType();
}
