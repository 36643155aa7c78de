package com.torbedor.iReader.app;

/**
 * The book an ad campaign (toufang) brought this install for, once the attribution answered; 0
 * while there is none.
 */
public class ToufangState {

    public static volatile int bookId;

    public static boolean hasToufang() {
        return bookId > 0;
    }

    public static void reset() {
        bookId = 0;
    }
}
