package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.core.download.Download;

/**
 * Downloads one chapter of an online book (book bookId, chapter chapterId) from url into the
 * chapter file srcFileName; bookPath is the shelf book the chapter belongs to. Used to repair a
 * book that fails to open. While it runs ChapterDownloader knows the book as downloading.
 */
public class ChapDownload_Block extends Download {

    public final String bookPath;
    public final int bookId;
    public final int chapterId;
    private ChapDownloadListener listener;

    public ChapDownload_Block(String url, String bookPath, String srcFileName, int bookId, int chapterId) {
        this.bookPath = bookPath;
        this.bookId = bookId;
        this.chapterId = chapterId;
        init(url, srcFileName, 0, true, false);
    }

    public void setListener(ChapDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        ChapterDownloader.getInstance().add(bookPath);
        if (listener != null) {
            listener.onStart();
        }
        super.start();
    }

    @Override
    public void cancel() {
        super.cancel();
        ChapterDownloader.getInstance().remove(bookPath);
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        ChapterDownloader.getInstance().remove(bookPath);
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    protected void onError() {
        super.onError();
        ChapterDownloader.getInstance().remove(bookPath);
        if (listener != null) {
            listener.onError();
        }
    }
}
