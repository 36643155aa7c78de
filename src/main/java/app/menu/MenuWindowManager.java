package app.menu;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * The book a menu window is opened on.
 */
public class MenuWindowManager {

    private final BookItem mBookItem;

    public MenuWindowManager(BookItem bookItem) {
        mBookItem = bookItem;
    }

    public BookItem getBookItem() {
        return mBookItem;
    }
}
