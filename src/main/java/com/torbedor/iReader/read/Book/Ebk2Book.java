/*
 * A BaseBook whose only change is reporting book type 8.
 */
package com.torbedor.iReader.read.Book;

public class Ebk2Book extends BaseBook {

    protected Ebk2Book(String filePath) {
        super(filePath);
    }

    @Override
    public int getBookType() {
        return 8;
    }

}
