/*
 * A BaseBook that reports book type 2 and always reports itself as scrolling.
 */
package com.torbedor.iReader.read.Book;

public class UmdBook extends BaseBook {

    protected UmdBook(String filePath) {
        super(filePath);
    }

    @Override
    public boolean isScrolling() {
        return true;
    }

    @Override
    public int getBookType() {
        return 2;
    }

}
