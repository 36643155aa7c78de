/*
 * A BaseBook that reports book type 25 and reports that it is not scrolling.
 */
package com.torbedor.iReader.read.Book;

public class MobiBook extends BaseBook {

    protected MobiBook(String filePath) {
        super(filePath);
    }

    @Override
    public boolean isScrolling() {
        return false;
    }

    @Override
    public int getBookType() {
        return 25;
    }

}
