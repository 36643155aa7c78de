package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.core.download.logic.BookFileManager;

/**
 * The files of type 28 downloads (cartoon pages, CartoonDownloadPaths' layout).
 */
public class CartoonFileManager extends BookFileManager {

    public CartoonFileManager() {
        super(new CartoonDownloadPaths());
    }
}
