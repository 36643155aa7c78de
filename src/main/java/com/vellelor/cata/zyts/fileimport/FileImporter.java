package com.vellelor.cata.zyts.fileimport;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * Puts book files (chosen or received, FileItem) on the bookshelf: a selected file that the shelf
 * doesn't hold yet becomes a book (named after the file, of the file's book type) first on the
 * shelf.
 */
public class FileImporter {

    /**
     * item: the file (only a selected one is imported); toShelf: put it on the shelf (false: only
     * check it); openAfter: the callers pass false (the file isn't opened here). True when the
     * shelf holds the file afterwards.
     */
    public boolean importFile(FileItem item, boolean toShelf, boolean openAfter) {
        if (item == null || !item.mSelected || item.mFile == null || !item.mFile.isFile()) {
            return false;
        }
        DBAdapter db = DBAdapter.getInstance();
        if (db.queryBook(item.mFilePath) != null) {
            return true;
        }
        if (!toShelf) {
            return false;
        }
        BookItem book = new BookItem(item.mFilePath);
        book.mType = item.mType;
        return db.insertBook(book) != -1;
    }
}
