/*
 * Seeds one txt book in the database, opens the shelf in grid mode, lays the grid out at a fixed
 * 1080x1920 so its cell exists, clicks the cell and waits for the activity that the click starts.
 * The started class name and the FilePath extra show that the reader was opened on the book's
 * file. tearDown syncs the pending book to the shelf, clears the last-click time, closes the
 * database and marks the manager dirty, since all of these are kept in statics.
 */
package shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testing.ShelfScreens.find;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import testing.Backend;
import testing.ReaderBooks;
import testing.ShelfScreens;

/** A tap on a book's cover on the shelf screen opens the reader on that book's file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class ShelfOpenBookTest {

    @After
    public void tearDown() {
        // The opened book waits to be put on the shelf (ShelfSyncManager, a static): it is put.
        ShelfSyncManager.getInstance().syncToShelf(false);
        Util.resetLastClickTime();
        ReaderBooks.closeDatabase();
        BookshelfManager.getInstance().markDirty();
    }

    @Test
    public void tappedBookOpensInTheReader() throws Exception {
        // Attaches the application context before the database or the shelf is used.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // Closes any database left open before the book's file and row are written.
        ReaderBooks.closeDatabase();
        File file = ReaderBooks.writeTxt("River.txt", 2, 5);
        BookItem book = new BookItem();
        book.mName = "River";
        book.mFile = file.getAbsolutePath();
        book.mType = 1;
        DBAdapter.getInstance().insertBook(book);
        BookshelfManager.getInstance().markDirty();
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);

        ActivityContainer activity = ShelfScreens.openShelf();
        View root = activity.getWindow().getDecorView();
        // Waits until the grid view exists and its adapter holds exactly the one book.
        Backend.idleUntil(() -> find(root, ViewGridBookShelf.class) != null
                && find(root, ViewGridBookShelf.class).getAdapter().getCount() == 1);
        ViewGridBookShelf grid = find(root, ViewGridBookShelf.class);
        // Measures and lays out the grid by hand so it creates child cells, which getBookImageAt
        // then finds by book name.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        BookImageView cell = grid.getBookImageAt("River");
        assertNotNull(cell);
        // Taps closer together than the app's quick-click interval are dropped: the clock moves on
        // (the last tap's time is kept in a static, which outlives an earlier test's clock).
        Util.resetLastClickTime();
        // Two seconds of looper time put this click past the quick-click interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The single cell sits at position 0.
        grid.performItemClick(cell, 0, 0);

        // A one-element array lets the lambda pass the intent out; each check steps the looper 100
        // ms and takes the next started activity.
        Intent[] started = new Intent[1];
        Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        });
        assertEquals("com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT",
                started[0].getComponent().getClassName());
        // The FilePath extra must be exactly the absolute path written above.
        assertEquals(file.getAbsolutePath(), started[0].getStringExtra("FilePath"));
    }
}
