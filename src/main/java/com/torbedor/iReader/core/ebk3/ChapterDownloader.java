package com.torbedor.iReader.core.ebk3;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shelf books whose chapters are being downloaded (ChapDownload_Block adds and removes them),
 * so the shelf does not treat such a book's missing file as lost.
 */
public class ChapterDownloader {

    private static final ChapterDownloader INSTANCE = new ChapterDownloader();
    private final Set<String> downloading = ConcurrentHashMap.newKeySet();

    public static ChapterDownloader getInstance() {
        return INSTANCE;
    }

    void add(String bookPath) {
        if (bookPath != null) {
            downloading.add(bookPath);
        }
    }

    void remove(String bookPath) {
        if (bookPath != null) {
            downloading.remove(bookPath);
        }
    }

    public boolean isDownloading(String bookPath) {
        return bookPath != null && downloading.contains(bookPath);
    }
}
