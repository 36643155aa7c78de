package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * Where the DRM (rights) files of store books are kept: one folder per book under the work
 * folder's "drm" folder, holding the book's rights, and per chapter its rights, its bll rights,
 * its play token and the token's info.
 */
public class DrmFileHelper {

    /** The book's DRM folder, ending with "/". */
    static String getBookDir(int bookId) {
        String dir = PATH.getWorkDir() + "drm/" + bookId + "/";
        new File(dir).mkdirs();
        return dir;
    }

    /** The rights file of the whole book. */
    public static String getDrmFilePath(int bookId) {
        return getBookDir(bookId) + bookId + ".drm";
    }

    public static String getBookDrmPath(Integer bookId) {
        return getDrmFilePath(bookId);
    }

    public static String getChapterDrmPath(int bookId, int chapterId) {
        return getBookDir(bookId) + chapterId + ".drm";
    }

    public static String getChapterBllDrmPath(int bookId, int chapterId) {
        return getBookDir(bookId) + chapterId + ".bll";
    }

    public static String getTokenFilePath(int bookId, int chapterId) {
        return getBookDir(bookId) + chapterId + ".token";
    }

    public static String getTokenInfoPath(int bookId, int chapterId) {
        return getBookDir(bookId) + chapterId + ".tokeninfo";
    }
}
