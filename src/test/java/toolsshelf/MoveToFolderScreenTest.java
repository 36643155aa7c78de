package toolsshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.torbedor.iReader.DB.BookDatabaseHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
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
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import testing.Backend;

/**
 * On the shelf screen, two picked books go into a folder through the edit bar's move button and
 * the folder list it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class MoveToFolderScreenTest {

    @After
    public void tearDown() {
        ShelfManager.getInstance().reset();
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        BookshelfManager.getInstance().markDirty();
    }

    private static long addBook(DBAdapter db, String name, int bookId) {
        BookItem book = new BookItem();
        book.mName = name;
        book.mFile = "/sdcard/books/" + bookId + ".txt";
        book.mType = 1;
        book.mBookID = bookId;
        return db.insertBook(book);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the window and runs the main looper a frame (16 ms) on, until done or 10 s of frames. */
    private static void drawFramesUntil(View root, java.util.function.BooleanSupplier done) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        for (int frame = 0; !done.getAsBoolean(); frame++) {
            if (frame > 600) {
                throw new AssertionError("timed out");
            }
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void twoPickedBooksMoveIntoThePickedFolder() throws Exception {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        DBAdapter db = DBAdapter.getInstance();
        long a = addBook(db, "Book A", 6001);
        long b = addBook(db, "Book B", 6002);
        db.insertShelfItemFolder("Novels", db.queryFirstOrder() - 1);
        BookshelfManager.getInstance().markDirty();
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("url", "page://main/BookShelfFragment");
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        BookShelfFragment shelf = (BookShelfFragment) activity.getCoverFragmentManager().getTopFragment();
        Backend.idleUntil(() -> BookshelfManager.getInstance().getShelfList().size() == 3);

        shelf.onShelfModeChanged(ShelfMode.Edit_Normal, null, null);
        for (BookshelfManager.ShelfBean bean : BookshelfManager.getInstance().getShelfList()) {
            ShelfItem book = bean.book;
            if (book != null && (book.name.equals("Book A") || book.name.equals("Book B"))) {
                ShelfManager.getInstance().handleItemSelect(book);
            }
        }
        Backend.idleUntil(() -> find(root, EditShelfBottomLayout.class) != null);
        Thread.sleep(150);
        find(root, EditShelfBottomLayout.class).findViewById(R.id.tv_move_layout).performClick();

        ViewGridMoveToFolder folders = find(root, ViewGridMoveToFolder.class);
        assertNotNull(folders);
        Backend.idleUntil(() -> folders.getChildCount() > 0);
        Adapter adapter = folders.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("Novels".equals(adapter.getItem(i))) {
                // The cell on screen: the badge that ends the move is drawn there.
                folders.performItemClick(folders.getChildAt(i - folders.getFirstVisiblePosition()), i, i);
            }
        }
        Backend.idleUntil(() -> "Novels".equals(db.queryShelfItemClassById(a))
                && "Novels".equals(db.queryShelfItemClassById(b)));
        // The move ends when the folder cell's badge animation ends: frames are drawn until then.
        drawFramesUntil(root, () -> !(Boolean) ReflectionHelpers.getField(shelf, "isClassifying"));
        drawFramesUntil(root, () -> find(root, ViewGridMoveToFolder.class) == null);
        assertFalse((Boolean) ReflectionHelpers.getField(shelf, "isMovingToFolder"));
        assertEquals(ShelfMode.Normal, ShelfManager.getInstance().getMode());
        assertEquals(1, BookshelfManager.getInstance().getShelfList().size());
        ViewGridBookShelf grid = find(root, ViewGridBookShelf.class);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.findFolderView("Novels").getChildBookCount());
    }
}
