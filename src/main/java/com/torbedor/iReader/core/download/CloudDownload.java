package com.torbedor.iReader.core.download;

import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.tools.Util;

/**
 * Download of a shelf book kept in the cloud: its first chapter, into the book's file, so that
 * the book opens again; later chapters come as it is read.
 */
public class CloudDownload extends Download {

    public final BookHolder book;

    public CloudDownload(BookHolder book) {
        this.book = book;
        init(Util.getBookChapTmpDownloadURL(book.mBookId, 1), book.getBookPath(), 0, true);
    }

    public String getBookPath() {
        return book.getBookPath();
    }
}
