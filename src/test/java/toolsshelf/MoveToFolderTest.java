package toolsshelf;

import static org.junit.Assert.assertEquals;
import static testing.ShelfScreens.addBook;

import android.app.Application;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;

import testing.Backend;
import testing.ShelfScreens;

/**
 * Moving the books picked in edit mode into a folder (the shelf's move task, as the folder list's
 * tap starts it): exactly the picked books go into the folder, the others stay on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoveToFolderTest {

    @After
    public void tearDown() {
        ShelfManager.getInstance().reset();
        // Leaves no open shelf database or read shelf behind for the next test.
        ShelfScreens.closeDatabase();
        BookshelfManager.getInstance().markDirty();
    }

    private static ShelfItem onShelf(String name) {
        for (BookshelfManager.ShelfBean bean : BookshelfManager.getInstance().getShelfList()) {
            if (bean.book != null && name.equals(bean.book.name)) {
                return bean.book;
            }
        }
        throw new AssertionError(name + " is not on the shelf");
    }

    @Test
    public void pickedBooksAndOnlyThoseMoveIntoTheFolder() throws Exception {
        Backend.bareApplication();
        ShelfScreens.closeDatabase();
        DBAdapter db = DBAdapter.getInstance();
        long a = addBook(db, "Book A", 4001);
        long b = addBook(db, "Book B", 4002);
        long c = addBook(db, "Book C", 4003);
        db.insertShelfItemFolder("Novels", db.queryFirstOrder() - 1);
        BookshelfManager.getInstance().markDirty();
        BookshelfManager.getInstance().ensureLoaded();

        ShelfManager shelf = ShelfManager.getInstance();
        shelf.setShelfMode(ShelfMode.Edit_Normal);
        shelf.handleItemSelect(onShelf("Book A"));
        shelf.handleItemSelect(onShelf("Book C"));

        move("Novels");
        assertEquals("Novels", db.queryShelfItemClassById(a));
        assertEquals("Novels", db.queryShelfItemClassById(c));
        assertEquals(DBAdapter.CLASS_SHELF, db.queryShelfItemClassById(b));
        assertEquals(0, shelf.getSelectedCount());

        // Picked in the folder and moved to the whole shelf (the list's all-class entry): only
        // that book leaves the folder, and it stays picked.
        BookshelfManager.getInstance().markDirty();
        BookshelfManager.getInstance().ensureLoaded();
        for (ShelfItem item : BookshelfManager.getInstance().getFolderBooks("Novels")) {
            if ("Book C".equals(item.name)) {
                shelf.handleItemSelect(item);
            }
        }
        move(APP.getString(R.string.bksh_all_class));
        assertEquals(DBAdapter.CLASS_SHELF, db.queryShelfItemClassById(c));
        assertEquals("Novels", db.queryShelfItemClassById(a));
        assertEquals(1, shelf.getSelectedCount());
    }

    /** Runs the shelf's move task (as a tap on a folder of the move list starts it) for folderName. */
    private static void move(String folderName) throws Exception {
        Constructor<?> ctor = Class.forName("com.torbedor.iReader.bookshelf.ui.MoveBooksTask")
                .getDeclaredConstructor(BookShelfFragment.class, String.class, BookImageView.class, Runnable.class);
        ctor.setAccessible(true);
        ((Runnable) ctor.newInstance(new BookShelfFragment(), folderName,
                new BookImageView(APP.getAppContext()), null)).run();
    }
}
