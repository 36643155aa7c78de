package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.core.download.Download;

/**
 * The shelf's control of a book's download: a tap on a downloading book pauses it, a tap on a
 * paused or waiting one starts it again.
 */
public class BookDownloadManager {

    private static final BookDownloadManager INSTANCE = new BookDownloadManager();

    public static BookDownloadManager getInstance() {
        return INSTANCE;
    }

    public void toggleDownload(String filePath) {
        DownloadManager manager = DownloadManager.getInstance();
        Download download = manager.getDownload(filePath);
        if (download == null) {
            return;
        }
        if (manager.isRunning(filePath)) {
            download.pause();
        } else {
            manager.startDownload(filePath);
        }
    }
}
