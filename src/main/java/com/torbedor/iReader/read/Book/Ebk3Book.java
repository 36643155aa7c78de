package com.torbedor.iReader.read.Book;

/**
 * An EBK3 book (the store's own format, type code 9): the engine here does not read it, so
 * opening it reports the format as unsupported.
 */
public class Ebk3Book extends BaseBook {

    protected Ebk3Book(String filePath) {
        super(filePath);
    }

    @Override
    public int getBookType() {
        return 9;
    }
}
