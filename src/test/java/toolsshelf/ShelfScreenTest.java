/*
 * Checks the shelf screen in both of its display types over the same data. setUp builds a fresh
 * database with two books and a folder, puts Book A into the folder through both its book class
 * and its shelf row, and marks the shelf list dirty. Each test picks list or grid before opening
 * the screen and waits until the view holds two entries. The grid test then lays the grid out, so
 * it can reach the folder cell and Book B's cell.
 */
package toolsshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testing.ShelfScreens.addBook;
import static testing.ShelfScreens.find;

import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.RecyclerViewBookSelf;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testing.Backend;
import testing.ShelfScreens;

/**
 * The shelf screen (page://main/BookShelfFragment) shows the shelf's books and folders: as a list
 * (its first display) and as covers, where a folder's cell counts its books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class ShelfScreenTest {

    /**
     * The decor view of the opened shelf activity; openShelf sets it, and the tests search it for
     * the shelf's views.
     */
    private View root;

    @Before
    public void setUp() {
        DBAdapter db = ShelfScreens.freshShelf();
        long a = addBook(db, "Book A", 5001);
        addBook(db, "Book B", 5002);
        db.insertShelfItemFolder("Novels", db.queryFirstOrder() - 1);
        // Both records are changed: the book's class and its shelf row, which gets the folder
        // name, an order one below the folder's first order, -1 and the in-folder type.
        db.updateBookClass(a, "Novels");
        db.updateShelfItemAll(a, "Novels", db.queryFirstInFolderOrder("Novels") - 1, -1, DBAdapter.SHELF_TYPE_IN_FOLDER);
        // Marked dirty so the screen opened in each test loads this data rather than an earlier
        // shelf.
        BookshelfManager.getInstance().markDirty();
    }

    @After
    public void tearDown() {
        ShelfScreens.closeDatabase();
        BookshelfManager.getInstance().markDirty();
    }

    private void openShelf() {
        root = ShelfScreens.openShelf().getWindow().getDecorView();
    }

    @Test
    public void listShowsTheShelfsBookAndFolder() throws Exception {
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_LIST);
        openShelf();
        // Two entries, Book B and the folder holding Book A; Book A is no longer counted on its
        // own.
        Backend.idleUntil(() -> find(root, RecyclerViewBookSelf.class) != null
                && find(root, RecyclerViewBookSelf.class).getAdapter().getItemCount() == 2);
        assertEquals(2, BookshelfManager.getInstance().getShelfList().size());
    }

    @Test
    public void coversShowTheBookAndTheFolderWithItsBook() throws Exception {
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        openShelf();
        Backend.idleUntil(() -> find(root, ViewGridBookShelf.class) != null
                && find(root, ViewGridBookShelf.class).getAdapter().getCount() == 2);
        ViewGridBookShelf grid = find(root, ViewGridBookShelf.class);
        // Measured and laid out so that the grid creates the cells that findFolderView and
        // getBookImageAt look up.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        BookImageView folder = grid.findFolderView("Novels");
        assertNotNull(folder);
        assertTrue(folder.isFolder);
        // The folder counts one book, Book A, which setUp moved into it.
        assertEquals(1, folder.getChildBookCount());
        // Book B's cell holds the book added with id 5002 at index 0.
        assertEquals(5002, grid.getBookImageAt("Book B").getBook(0).bookId);
    }
}
