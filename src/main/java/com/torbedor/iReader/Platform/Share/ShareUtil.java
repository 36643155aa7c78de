package com.torbedor.iReader.Platform.Share;

/**
 * What is shared and from where, as Share records it.
 */
public class ShareUtil {

    public static final int TYPE_BOOK = 1;
    public static final String POS_READING_MENU = "reading_menu";

    public static int getTypeBook() {
        return TYPE_BOOK;
    }

    public static String getPosReadingMenu() {
        return POS_READING_MENU;
    }
}
