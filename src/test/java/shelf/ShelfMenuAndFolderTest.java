/*
 * Drives the shelf screen under Robolectric over a fresh shelf database. Each test seeds books,
 * and sometimes a folder, through the DBAdapter, opens the shelf activity and waits until
 * BookshelfManager's list holds the expected number of entries. It then clicks menus, edit-bar
 * buttons and dialogs, and checks the shelf order or the database rows. setUp and tearDown reset
 * the shelf, the grid show type and the last-click time, because these live in statics that carry
 * over between tests. Before each tap that follows another, passQuickClickGuard moves the main
 * looper clock on by two seconds so the app's quick-click check does not drop the tap.
 */
package shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.ShelfScreens.find;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.BookDragView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.bookshelf.ui.ViewGridFolder;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callbacks.OnBookDragListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testing.Backend;
import testing.ShelfScreens;

/**
 * On the shelf screen: the more menu's name sort puts the shelf in name order; the move panel's
 * "new folder" takes a name and puts the picked book in the new folder; a book dragged out of its
 * folder lands first on the grid; the edit bar's delete, confirmed, takes the picked book off the shelf.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class ShelfMenuAndFolderTest {

    /**
     * Shelf database from freshShelf, set again in each setUp; tests seed rows through it and read
     * results back from it.
     */
    private DBAdapter db;
    /**
     * Decor view of the opened shelf activity; only openShelf sets it, so it is null until a test
     * opens the shelf.
     */
    private View root;
    /**
     * Top fragment of the activity's cover fragment manager; the cast in openShelf fails if
     * another fragment is on top.
     */
    private BookShelfFragment shelf;

    @Before
    public void setUp() {
        db = ShelfScreens.freshShelf();
        // ShelfSetting is a singleton, so the grid show type is set in every test rather than
        // assumed from an earlier one.
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        // The last tap's time is kept in a static, which outlives an earlier test's clock.
        Util.resetLastClickTime();
    }

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    /**
     * The returned long, not the bookId argument, is what the tests pass to updateBookClass,
     * updateShelfItemAll and queryShelfItemClassById.
     */
    private long addBook(String name, int bookId) {
        return ShelfScreens.addBook(db, name, bookId);
    }

    private void openShelf(int entries) throws Exception {
        // Marks the manager's list stale before the screen opens, so the list the test waits on
        // reflects the rows seeded just before.
        BookshelfManager.getInstance().markDirty();
        ActivityContainer activity = ShelfScreens.openShelf();
        root = activity.getWindow().getDecorView();
        shelf = (BookShelfFragment) activity.getCoverFragmentManager().getTopFragment();
        // entries counts top-level shelf entries, and a folder counts as one. For example, with
        // books A, B and C and a folder holding A and B, the top level is Novels and Book C, so
        // the count is 2.
        Backend.idleUntil(() -> BookshelfManager.getInstance().getShelfList().size() == entries);
    }

    private static List<String> shelfNames() {
        List<String> names = new ArrayList<>();
        for (BookshelfManager.ShelfBean bean : BookshelfManager.getInstance().getShelfList()) {
            // A bean holds either a book or a folder. For a folder, bean.book is null and the name
            // comes from shelfItem.bookName, which gives lists such as Poems, Book B.
            names.add(bean.book != null ? bean.book.name : bean.shelfItem.bookName);
        }
        return names;
    }

    /** Taps closer together than the app's quick-click interval are dropped: the clock moves on. */
    /** Puts the books into a new folder first on the shelf, opens the shelf and taps the folder open. */
    private void openFolderHolding(String folder, int entries, long... books) throws Exception {
        // One below the current first order puts the folder at the head of the shelf.
        db.insertShelfItemFolder(folder, db.queryFirstOrder() - 1);
        for (long id : books) {
            db.updateBookClass(id, folder);
            // Each book's in-folder order is one below the folder's current first, so later books
            // in the varargs sort ahead of earlier ones.
            db.updateShelfItemAll(id, folder, db.queryFirstInFolderOrder(folder) - 1, -1, DBAdapter.SHELF_TYPE_IN_FOLDER);
        }
        openShelf(entries);

        // Tapping the folder's cell opens its page; the wait ends only when the folder name view
        // exists and is shown.
        ShelfScreens.tapBook(shelf.getActivity(), folder);
        Backend.idleUntil(() -> root.findViewById(R.id.tv_folder_name) != null
                && root.findViewById(R.id.tv_folder_name).isShown());
        // Moves the clock past the quick-click interval so the test's next tap after the folder
        // tap is not ignored.
        passQuickClickGuard();
    }

    private static void passQuickClickGuard() {
        // Two seconds of simulated main-looper time, which also runs anything posted within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void nameSortFromTheMoreMenuPutsTheShelfInNameOrder() throws Exception {
        addBook("Cedar", 7001);
        addBook("Alder", 7002);
        addBook("Birch", 7003);
        // Starts the shelf in a sort mode other than the one the name sort should leave behind, so
        // the final mode check means something.
        ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
        openShelf(3);

        // The more menu is a dialog, so ShadowDialog.getLatestDialog returns it.
        shelf.onMoreClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        passQuickClickGuard();
        // Menu items are found by their tag rather than by id.
        menu.getWindow().getDecorView().findViewWithTag(BookShelfMenuHelper.ITEM_SORT_NAME).performClick();

        // The private isSorting flag, read by reflection, turns false once the sort has finished.
        Backend.idleUntil(() -> !(Boolean) ReflectionHelpers.getField(shelf, "isSorting"));
        BookshelfManager.getInstance().markDirty();
        // Reloading from the database checks the stored order, not only what the fragment holds in
        // memory.
        BookshelfManager.getInstance().ensureLoaded();
        assertEquals(List.of("Alder", "Birch", "Cedar"), shelfNames());
        assertEquals(1, ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode);
    }

    @Test
    public void newFolderFromTheMovePanelTakesThePickedBook() throws Exception {
        long a = addBook("Book A", 7101);
        addBook("Book B", 7102);
        openShelf(2);

        // Puts the fragment into edit mode directly, without any gesture.
        shelf.onShelfModeChanged(ShelfMode.Edit_Normal, null, null);
        for (BookshelfManager.ShelfBean bean : BookshelfManager.getInstance().getShelfList()) {
            ShelfItem book = bean.book;
            if (book != null && book.name.equals("Book A")) {
                ShelfManager.getInstance().handleItemSelect(book);
            }
        }
        // The bottom edit bar is looked up by class in the view tree once a book is picked.
        Backend.idleUntil(() -> find(root, EditShelfBottomLayout.class) != null);
        passQuickClickGuard();
        find(root, EditShelfBottomLayout.class).findViewById(R.id.tv_move_layout).performClick();
        Backend.idleUntil(() -> root.findViewById(R.id.tv_folder_create) != null);
        passQuickClickGuard();
        root.findViewById(R.id.tv_folder_create).performClick();

        // The create-folder action opens an AlertDialog; the name is typed into its first EditText
        // and then confirmed.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        find(ask.getWindow().getDecorView(), EditText.class).setText("Poems");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // First waits for the database to file Book A under Poems, then for the manager to return
        // to Normal mode, stepping the looper 100 ms on each check.
        Backend.idleUntil(() -> "Poems".equals(db.queryShelfItemClassById(a)));
        Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShelfManager.getInstance().getMode() == ShelfMode.Normal;
        });
        BookshelfManager.getInstance().ensureLoaded();
        // Book A is now inside the folder, so the top level is the new folder followed by Book B.
        assertEquals(List.of("Poems", "Book B"), shelfNames());
    }

    @Test
    public void renamingTheOpenFolderKeepsItsBooksUnderTheNewName() throws Exception {
        long a = addBook("Book A", 7401);
        addBook("Book B", 7402);
        // Two top-level entries: the folder Novels holding Book A, and Book B.
        openFolderHolding("Novels", 2, a);
        // Tapping the name brings up the editable etv_folder_name field, which starts with the
        // current name.
        root.findViewById(R.id.tv_folder_name).performClick();
        EditText name = root.findViewById(R.id.etv_folder_name);
        assertEquals("Novels", name.getText().toString());
        name.requestFocus();
        name.setText("Poems");
        // The text is changed while the field has focus and focus is then cleared, the way an edit
        // ends; the wait below looks for the result in the database.
        name.clearFocus();

        Backend.idleUntil(() -> "Poems".equals(db.queryShelfItemClassById(a)));
        // Only one folder class remains: the old name Novels is gone rather than kept beside
        // Poems.
        assertEquals(List.of("Poems"), db.queryShelfItemAllClass());
        assertEquals("Poems", ((TextView) root.findViewById(R.id.tv_folder_name)).getText().toString());
    }

    @Test
    public void aBookDraggedOutOfItsFolderLandsFirstOnTheGrid() throws Exception {
        long a = addBook("Book A", 7501);
        long b = addBook("Book B", 7502);
        addBook("Book C", 7503);
        openFolderHolding("Novels", 2, a, b);
        ShelfItem bookA = null;
        for (ShelfItem book : BookshelfManager.getInstance().getFolderBooks("Novels")) {
            bookA = book.name.equals("Book A") ? book : bookA;
        }
        // The drag-out listener the shelf gave the folder page (no touch of the page's own calls it yet).
        OnBookDragListener dragOut = ReflectionHelpers.getField(find(root, ViewGridFolder.class), "dragListener");
        // Calls the drag-out listener directly with a new BookDragView instead of simulating
        // touches.
        dragOut.onDragOut(bookA, new BookDragView(shelf.getActivity()));
        passQuickClickGuard();

        // Book A comes before the folder, at the head of the grid, while Book B stays inside, so
        // the folder's count drops from 2 to 1.
        assertEquals(List.of("Book A", "Novels", "Book C"), shelfNames());
        // The grid also has a cell for Book A, so the view changed as well as the list.
        assertNotNull(ShelfScreens.cell(root, "Book A"));
        assertEquals(1, BookshelfManager.getInstance().getFolderBooks("Novels").size());
    }

    @Test
    public void deleteFromTheEditBarTakesThePickedBookOffTheShelf() throws Exception {
        addBook("Book A", 7201);
        addBook("Book B", 7202);
        openShelf(2);

        shelf.onShelfModeChanged(ShelfMode.Edit_Normal, null, null);
        for (BookshelfManager.ShelfBean bean : BookshelfManager.getInstance().getShelfList()) {
            if (bean.book != null && bean.book.name.equals("Book A")) {
                ShelfManager.getInstance().handleItemSelect(bean.book);
            }
        }
        Backend.idleUntil(() -> find(root, EditShelfBottomLayout.class) != null);
        passQuickClickGuard();
        // Delete opens a confirm dialog, whose positive button is clicked below.
        find(root, EditShelfBottomLayout.class).findViewById(R.id.tv_delete_layout).performClick();

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Waits for bookId 7201 to leave the database, then reloads the manager on each check
        // until one entry is left.
        Backend.idleUntil(() -> !db.queryBookIDIsExist(7201));
        Backend.idleUntil(() -> {
            BookshelfManager.getInstance().ensureLoaded();
            return BookshelfManager.getInstance().getShelfList().size() == 1;
        });
        assertEquals(List.of("Book B"), shelfNames());
        // Book B's row remains, so only the picked book was deleted.
        assertTrue(db.queryBookIDIsExist(7202));
    }
}
