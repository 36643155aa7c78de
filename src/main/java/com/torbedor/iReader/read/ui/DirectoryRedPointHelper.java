package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The red point on the read menu's catalog entry: the number of the book's new chapters not yet
 * seen in its catalog, kept per book in the settings ("directory_red_point_" + the book's id).
 */
public class DirectoryRedPointHelper {

    public static int getRedPointCount(int bookId) {
        return SPHelper.getInstance().getInt("directory_red_point_" + bookId, 0);
    }
}
