/*
 * Drives the real shelf screen through moving two books into a folder. A fresh shelf database gets
 * two books and a folder ordered just before them, the grid display is chosen, and the shelf
 * opens. Edit mode is entered on the fragment, and both books are picked through the shelf
 * manager. The edit bar's move button then opens the folder list, and its "Novels" entry is
 * clicked. The test waits for the database to record both books in the folder, draws frames until
 * the fragment's classifying flag clears and the folder list is gone, then checks the mode, the
 * shelf size and the folder cell's book count.
 */
package toolsshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static testing.ShelfScreens.addBook;
import static testing.ShelfScreens.drawFramesUntil;
import static testing.ShelfScreens.find;

import android.view.View;
import android.widget.Adapter;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.bookshelf.ui.ViewGridMoveToFolder;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import testing.Backend;
import testing.ShelfScreens;

/**
 * On the shelf screen, two picked books go into a folder through the edit bar's move button and
 * the folder list it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class MoveToFolderScreenTest {

    /**
     * The managers are singletons that outlive a test: selection and mode are reset, the database
     * is closed and the book list is marked dirty, so the next test reads its shelf anew.
     */
    @After
    public void tearDown() {
        ShelfManager.getInstance().reset();
        ShelfScreens.closeDatabase();
        BookshelfManager.getInstance().markDirty();
    }

    @Test
    public void twoPickedBooksMoveIntoThePickedFolder() throws Exception {
        DBAdapter db = ShelfScreens.freshShelf();
        long a = addBook(db, "Book A", 6001);
        long b = addBook(db, "Book B", 6002);
        // The folder gets an order one below the value queryFirstOrder returns; with a first order
        // of 10, for example, the folder is stored at 9.
        db.insertShelfItemFolder("Novels", db.queryFirstOrder() - 1);
        // Marked dirty after the inserts, so that the shelf opened below loads the two books and
        // the folder from the database.
        BookshelfManager.getInstance().markDirty();
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);

        ActivityContainer activity = ShelfScreens.openShelf();
        View root = activity.getWindow().getDecorView();
        BookShelfFragment shelf = (BookShelfFragment) activity.getCoverFragmentManager().getTopFragment();
        // Three entries, the two books and the folder, must be loaded before editing starts;
        // picking earlier would find no beans.
        Backend.idleUntil(() -> BookshelfManager.getInstance().getShelfList().size() == 3);

        // Switches the fragment into edit mode directly, with both extra arguments null.
        shelf.onShelfModeChanged(ShelfMode.Edit_Normal, null, null);
        for (BookshelfManager.ShelfBean bean : BookshelfManager.getInstance().getShelfList()) {
            ShelfItem book = bean.book;
            // Folder beans have no book, hence the null check; only the two named books are
            // picked.
            if (book != null && (book.name.equals("Book A") || book.name.equals("Book B"))) {
                ShelfManager.getInstance().handleItemSelect(book);
            }
        }
        // The edit bar shows up only after the selection is handled, so the click waits for it.
        Backend.idleUntil(() -> find(root, EditShelfBottomLayout.class) != null);
        Thread.sleep(150);
        find(root, EditShelfBottomLayout.class).findViewById(R.id.tv_move_layout).performClick();

        // The folder list must already exist right after the click; a null here means the move
        // button opened nothing.
        ViewGridMoveToFolder folders = find(root, ViewGridMoveToFolder.class);
        assertNotNull(folders);
        Backend.idleUntil(() -> folders.getChildCount() > 0);
        Adapter adapter = folders.getAdapter();
        // Adapter positions differ from child indexes once the list scrolls: item 3 with the first
        // visible position at 1 is child 2.
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("Novels".equals(adapter.getItem(i))) {
                // The cell on screen: the badge that ends the move is drawn there.
                folders.performItemClick(folders.getChildAt(i - folders.getFirstVisiblePosition()), i, i);
            }
        }
        // The database shows the move first; the screen finishes only when its animation ends,
        // which the frame loops below wait for.
        Backend.idleUntil(() -> "Novels".equals(db.queryShelfItemClassById(a))
                && "Novels".equals(db.queryShelfItemClassById(b)));
        // The move ends when the folder cell's badge animation ends: frames are drawn until then.
        drawFramesUntil(root, () -> !(Boolean) ReflectionHelpers.getField(shelf, "isClassifying"));
        // Then frames are drawn until the folder list has left the window too.
        drawFramesUntil(root, () -> find(root, ViewGridMoveToFolder.class) == null);
        assertFalse((Boolean) ReflectionHelpers.getField(shelf, "isMovingToFolder"));
        assertEquals(ShelfMode.Normal, ShelfManager.getInstance().getMode());
        // Only one shelf entry remains: both books now sit inside the folder instead of beside it.
        assertEquals(1, BookshelfManager.getInstance().getShelfList().size());
        ViewGridBookShelf grid = find(root, ViewGridBookShelf.class);
        // The grid has no cells until it is measured and laid out, and findFolderView needs the
        // folder's cell.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.findFolderView("Novels").getChildBookCount());
    }
}
