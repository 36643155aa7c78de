/*
 * Wraps a bookshelf cursor and turns its rows into BookSearchItem objects. The constructor
 * resolves column indices once, and getItem moves the cursor and reads the shelfItem columns. With
 * no cursor, getCount reports one slot, which getItem fills with a placeholder. setCursor swaps
 * cursors and closes the old one, and getDownloadProgress looks up download state by book name
 * through the DownloadManager singleton.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.database.Cursor;

import com.torbedor.iReader.bookshelf.item.BookState;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.DownloadManager;

public class BookshelfCursorWrapper {

    protected Cursor cursor;
    private int classColumn;
    protected int idColumn;
    protected int nameColumn;
    protected int authorColumn;
    protected int coverPathColumn;
    protected int coverUseDefColumn;
    protected int pathColumn;
    protected int typeColumn;
    protected int bookIdColumn;
    protected int newChapterCountColumn;
    protected int readSummaryColumn;
    protected int readPercentColumn;
    protected int readPositionColumn;

    private int shelfItemIdColumn;
    private int shelfItemTypeColumn;
    private int shelfItemOrderColumn;
    private int shelfItemOrderInFolderColumn;
    private int shelfItemClassColumn;

    protected int shelfPosition;
    protected int pageSize;


    /**
     * The context is not used; this only delegates to the single-argument constructor.
     */
    public BookshelfCursorWrapper(Context context, Cursor cursor) {
        this(cursor);
    }


    /**
     * Closes the previous cursor only when it differs and is still open, so passing the same
     * cursor again does not close it. Column indices are not looked up again, so the new cursor is
     * read with the old indices.
     */
    public void setCursor(Cursor cursor) {
        if (this.cursor != null && this.cursor != cursor && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }


    public BookSearchItem getItem(int position) {
        BookSearchItem item;
        if (cursor == null) {
            // With no cursor, getCount reports 1, and this single slot gets a placeholder whose
            // bookType is 5.
            item = new BookSearchItem();
            item.bookType = 5;
            return item;
        } else {
            if (position >= cursor.getCount()) {
                // Positions past the end are clamped to the last row; an empty cursor gives -1,
                // the move fails and null is returned.
                position = cursor.getCount() - 1;
            }
            boolean moved = cursor.moveToPosition(position);
            item = null;
            // A read error is swallowed and null is returned, as for a failed move.
            try {
                if (moved) {
                    item = new BookSearchItem();
                    item.bookId = cursor.getInt(shelfItemIdColumn);
                    item.bookType = cursor.getInt(shelfItemTypeColumn);
                    // Fields are filled as written: folderId from shelfItemOrder, sortIndex from
                    // shelfItemOrderInFolder and bookName from shelfItemClass.
                    item.folderId = cursor.getInt(shelfItemOrderColumn);
                    item.sortIndex = cursor.getInt(shelfItemOrderInFolderColumn);
                    item.bookName = cursor.getString(shelfItemClassColumn);
                }
            } catch (Exception e) {
                item = null;
            }
        }
        return item;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setShelfPosition(int pos) {
        this.shelfPosition = pos;
    }

    public BookState getDownloadProgress(String bookName) {
        // The state id is the name's hash; when no download is known, this default state is
        // returned unchanged.
        BookState bookState = new BookState(bookName.hashCode());
        DownloadManager downloadManager = DownloadManager.getInstance();
        DOWNLOAD_INFO downloadInfo = downloadManager.getDownloadInfo(bookName);
        if (downloadInfo == null) return bookState;
        // A zero total size would divide by zero, so progress stays 0; otherwise it is a fraction,
        // e.g. 512 of 2048 bytes gives 0.25.
        if (downloadInfo.fileTotalSize == 0)
            bookState.progress = 0;
        else
            bookState.progress = (float) downloadInfo.fileCurrSize / downloadInfo.fileTotalSize;

        bookState.flags = downloadInfo.downloadStatus;

        return bookState;
    }

    public int getShelfPosition() {
        return shelfPosition;
    }

    public int getCount() {
        return cursor != null ? cursor.getCount() : 1;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Cursor.getColumnIndex gives -1 for an absent column; with a null cursor every index stays 0.
     */
    public BookshelfCursorWrapper(Cursor cursor) {
        this.cursor = cursor;
        if (this.cursor != null) {
            this.nameColumn = this.cursor.getColumnIndex("name");
            this.idColumn = this.cursor.getColumnIndex("_id");
            this.coverPathColumn = this.cursor.getColumnIndex("coverpath");
            this.typeColumn = this.cursor.getColumnIndex("type");
            this.coverUseDefColumn = this.cursor.getColumnIndex("coverusedef");
            this.pathColumn = this.cursor.getColumnIndex("path");
            this.bookIdColumn = this.cursor.getColumnIndex("bookid");
            newChapterCountColumn = this.cursor.getColumnIndex("newchapcount");
            this.authorColumn = this.cursor.getColumnIndex("author");
            this.readSummaryColumn = this.cursor.getColumnIndex("readsummary");
            this.readPercentColumn = this.cursor.getColumnIndex("readpercent");
            this.readPositionColumn = this.cursor.getColumnIndex("readposition");
            this.classColumn = this.cursor.getColumnIndex("class");

            this.shelfItemIdColumn = this.cursor.getColumnIndex("shelfItemId");
            this.shelfItemTypeColumn = this.cursor.getColumnIndex("shelfItemType");
            this.shelfItemOrderColumn = this.cursor.getColumnIndex("shelfItemOrder");
            this.shelfItemOrderInFolderColumn = this.cursor.getColumnIndex("shelfItemOrderInFolder");
            this.shelfItemClassColumn = this.cursor.getColumnIndex("shelfItemClass");
        }
    }
}
