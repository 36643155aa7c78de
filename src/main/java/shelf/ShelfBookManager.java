package shelf;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import files.BookFileHelper;

/**
 * The books of the shelf database by their files: where a shelf book's file is, and removing a
 * book (its file and its row) from the shelf.
 */
public class ShelfBookManager {

    /** Message that tells the shelf screen its books changed. */
    public static final int MSG_SHELF_CHANGED = 920024;

    private static volatile ShelfBookManager instance;

    public static ShelfBookManager getInstance() {
        if (instance == null) {
            synchronized (ShelfBookManager.class) {
                if (instance == null) {
                    instance = new ShelfBookManager();
                }
            }
        }
        return instance;
    }

    /**
     * The file of the book as the shelf database holds it, when that file is on disk; else null.
     * A book's own path is used when the database has no row for its id.
     */
    public String findBookPath(BookHolder book) {
        if (book == null) {
            return null;
        }
        String path = book.getBookPath();
        if (book.mBookId != 0) {
            BookItem item = DBAdapter.getInstance().queryBookID(book.mBookId);
            if (item != null) {
                path = item.mFile;
            }
        }
        return FILE.isExist(path) ? path : null;
    }

    /** Deletes the book's file and its shelf row, and tells the shelf screen. */
    public void deleteBook(String path) {
        BookFileHelper.deleteFile(path);
        DBAdapter.getInstance().deleteBook(path);
        APP.sendEmptyMessage(MSG_SHELF_CHANGED);
    }
}
