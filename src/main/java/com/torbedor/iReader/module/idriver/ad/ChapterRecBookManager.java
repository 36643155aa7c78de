package com.torbedor.iReader.module.idriver.ad;

import java.util.HashSet;
import java.util.Set;

/**
 * The books recommended at chapter ends. A recommended book opened from another book's chapter
 * end leaves that book recorded, to be opened again when the reader leaves the recommended one;
 * the recommended books put on the shelf from the reader are kept, so that they are not offered
 * again.
 */
public class ChapterRecBookManager {

    private static final ChapterRecBookManager INSTANCE = new ChapterRecBookManager();

    /** The book read before the recommended one shown; null when none. */
    private String recordBookPath;
    private final Set<Integer> addedToShelf = new HashSet<>();

    public static ChapterRecBookManager getInstance() {
        return INSTANCE;
    }

    /** Leaving the reader opens the recorded book again. */
    public boolean isNeedOpenRecordBook() {
        return recordBookPath != null;
    }

    /** The recorded book's path, to be opened again; the record is cleared. */
    public String takeRecordBookPath() {
        String path = recordBookPath;
        recordBookPath = null;
        return path;
    }

    /** Keeps whether recommended book bookId is on the shelf. */
    public void fixAddShelf(int bookId, boolean added) {
        if (added) {
            addedToShelf.add(bookId);
        } else {
            addedToShelf.remove(bookId);
        }
    }
}
