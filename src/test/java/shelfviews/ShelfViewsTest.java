package shelfviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testing.ShelfScreens.addBook;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.EditShelfBottomLayout;
import com.torbedor.iReader.bookshelf.ui.FolderGridAdapter;
import com.torbedor.iReader.bookshelf.ui.FolderPagerAdapter;
import com.torbedor.iReader.bookshelf.ui.FolderViewPager;
import com.torbedor.iReader.bookshelf.ui.ShelfGridAdapter;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.bookshelf.ui.ViewGridFolder;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import testing.Backend;
import testing.ShelfScreens;

/**
 * The shelf's views over the shelf database: the grid shows the shelf's books and folders and
 * hands a tapped cell on; a folder's page lists its books; in edit mode the picked books are
 * counted by the folder, its cell and the bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShelfViewsTest {

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** One test with the database: the adapter is a shared static that Robolectric closes after each test. */
    @Test
    public void gridFolderPageAndEditCountFollowTheShelf() {
        Backend.bareApplication();
        ShelfScreens.closeDatabase();
        DBAdapter db = DBAdapter.getInstance();
        long a = addBook(db, "Book A", 3001);
        addBook(db, "Book B", 3002);
        db.insertShelfItemFolder("Novels", db.queryFirstOrder() - 1);
        db.updateBookClass(a, "Novels");
        db.updateShelfItemAll(a, "Novels", db.queryFirstInFolderOrder("Novels") - 1, -1, DBAdapter.SHELF_TYPE_IN_FOLDER);
        db.clearInvalidClass(new ArrayList<>(Collections.singletonList(DBAdapter.CLASS_SHELF)));
        BookshelfManager.getInstance().markDirty();

        // The grid: the folder first, then the book; a tap on a cell is handed on with the cell.
        ViewGridBookShelf grid = new ViewGridBookShelf(APP.getAppContext());
        ShelfGridAdapter gridAdapter = new ShelfGridAdapter(APP.getAppContext(), null);
        grid.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        AtomicReference<View> tapped = new AtomicReference<>();
        grid.setClickListener((itemView, part) -> tapped.set(itemView));
        layOut(grid);
        assertEquals(2, grid.getChildCount());
        BookImageView folderCell = grid.findFolderView("Novels");
        assertTrue(folderCell.isFolder);
        assertEquals(1, folderCell.getChildBookCount());
        BookImageView bookCell = grid.getBookImageAt("Book B");
        assertFalse(bookCell.isFolder);
        assertEquals(3002, bookCell.getBook(0).bookId);
        grid.performItemClick(bookCell, 1, 1);
        assertSame(bookCell, tapped.get());

        // The folder opens on its page (id: its place in the pager), listing its book.
        FolderViewPager pager = new FolderViewPager(APP.getAppContext());
        FolderPagerAdapter pagerAdapter = new FolderPagerAdapter(APP.getAppContext(),
                db.queryShelfItemAllClass());
        pager.setAdapter(pagerAdapter);
        // The pager makes its pages once it is in a window.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager);
        layOut(pager);
        ViewGridFolder page = pager.findViewById(0);
        assertEquals("Novels", page.getFolderName());
        FolderGridAdapter folderAdapter = (FolderGridAdapter) page.getAdapter();
        assertEquals(1, folderAdapter.getCount());
        assertEquals("Book A", folderAdapter.getItem(0).name);

        // Edit mode: Book A picked; the folder page, the folder's cell and the bottom bar count it.
        BookshelfManager.getInstance().updateSelected(3001, true);
        page.refreshFolderViews(true);
        folderAdapter = (FolderGridAdapter) page.getAdapter();
        assertEquals(1, folderAdapter.getSelectedCount());
        assertTrue(folderAdapter.isAllSelected());
        grid.setEditMode(true);
        layOut(grid);
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(grid.findFolderView("Novels"), "badgeCount"));
        EditShelfBottomLayout bar = new EditShelfBottomLayout(APP.getAppContext());
        bar.setSelectedCount(folderAdapter.getSelectedCount());
        assertEquals("1", ((TextView) bar.findViewById(R.id.tv_count)).getText().toString());
        assertTrue(bar.findViewById(R.id.tv_delete_layout).isEnabled());
        bar.setSelectedCount(0);
        assertFalse(bar.findViewById(R.id.tv_delete_layout).isEnabled());
    }
}
