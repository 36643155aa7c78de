package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * Files of serialized (chapter by chapter) EPUB books: each book keeps its chapters and its
 * shared resources under its own folder.
 */
public class SerializedEpubUtil {

    /**
     * Deletes a book's cached shared resources (its res folder); its chapter files stay, the
     * resources are fetched again when needed.
     */
    public static void clearCache(int bookId) {
        if (bookId <= 0) {
            return;
        }
        FILE.deleteDirectorySafe(new File(PATH.getSerializedEpubBookResDir(bookId)));
    }

    /** Whether the book's shared resources are on disk. */
    public static boolean isBookResExist(int bookId) {
        String[] files = new File(PATH.getSerializedEpubBookResDir(bookId)).list();
        return files != null && files.length > 0;
    }
}
