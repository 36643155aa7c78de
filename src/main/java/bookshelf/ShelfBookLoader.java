package bookshelf;

import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfDataSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the shelf afresh from the shelf database, apart from BookshelfManager's in-memory list
 * (which may not be loaded yet when a page opened from outside needs it).
 */
public class ShelfBookLoader {

    private final ShelfDataSource dataSource = new ShelfDataSource();

    public void load() {
        dataSource.reloadFromDb();
    }

    /** The top level of the shelf (books and folders) as load() read it. */
    public CopyOnWriteArrayList<BookshelfManager.ShelfBean> getShelfList() {
        return dataSource.loadShelfBeans();
    }
}
