/*
 * Plain-text book with type code 23, never treated as a magazine.
 */
package com.torbedor.iReader.read.Book;

public class TxtBook extends BaseBook {
    protected TxtBook(String strFilePath) {
        super(strFilePath);
    }

    @Override
    public boolean isMagazine() {
        return false;
    }

    @Override
    public int getBookType() {
        return 23;
    }
}
