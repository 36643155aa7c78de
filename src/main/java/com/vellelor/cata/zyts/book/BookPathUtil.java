package com.vellelor.cata.zyts.book;

import android.text.TextUtils;

import java.io.File;

/**
 * Book file paths: a path is valid when it names a book file that is on disk.
 */
public class BookPathUtil {

    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
