package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.BookDatabaseHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.ReadHistoryDb;
import com.torbedor.iReader.DB.TaskDbHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.view.widget.TabTipView;
import com.vellelor.cata.zyts.history.ReadHistoryManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the shelf screen's tests share: books in the shelf database, the shelf opened, its views found and drawn. */
public final class ShelfScreens {

    private ShelfScreens() {
    }

    /** The app attached to the test's application, with the shelf database opened anew. */
    public static DBAdapter freshShelf() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        closeDatabase();
        BookshelfManager.getInstance().markDirty();   // an earlier test's main screen left its shelf loaded
        BookImageView.GRID_SIZE = -1;                 // the cells' sizes, set by the first measure: measured anew on this test's screen
        return DBAdapter.getInstance();
    }

    /** The shelf database is a static that outlives the test: later tests open their own. */
    public static void closeDatabase() {
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
    }

    /** The shelf database and the history and task ones (a new folder counts as a feature used today). */
    public static void closeAllDatabases() {
        closeDatabase();
        ReflectionHelpers.setStaticField(ReadHistoryDb.class, "instance", null);
        ReflectionHelpers.setStaticField(ReadHistoryManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(TaskDbHelper.class, "instance", null);
    }

    /** The shelf's statics left for the next test: out of edit mode, no last tap, databases closed. */
    public static void closeShelf() {
        ShelfManager.getInstance().reset();
        Util.resetLastClickTime();
        closeAllDatabases();
        BookshelfManager.getInstance().markDirty();
    }

    /** A text book named name, its file /sdcard/books/bookId.txt: its row id. */
    public static long addBook(DBAdapter db, String name, int bookId) {
        BookItem book = new BookItem();
        book.mName = name;
        book.mFile = "/sdcard/books/" + bookId + ".txt";
        book.mType = 1;
        book.mBookID = bookId;
        return db.insertBook(book);
    }

    /** The shelf screen (page://main/BookShelfFragment) in its container. */
    public static ActivityContainer openShelf() {
        return openShelfController().get();
    }

    /** The shelf screen's activity controller, the screen set up: to pause, stop or destroy it. */
    public static ActivityController<ActivityContainer> openShelfController() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("url", "page://main/BookShelfFragment");
        return Robolectric.buildActivity(ActivityContainer.class, intent).setup();
    }

    /** The main screen, its shelf tab tapped, the shelf shown as a grid: once it shows its books. */
    public static Activity openShelfGrid() throws Exception {
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        Activity activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Util.resetLastClickTime();    // an earlier test's last tap would drop this one as too quick
        ((ViewGroup) find(root, TabTipView.class).getParent()).getChildAt(MainTabConfig.SHELF_TAB).performClick();
        Backend.idleUntil(() -> find(root, ViewGridBookShelf.class) != null
                && find(root, ViewGridBookShelf.class).getAdapter().getCount() > 0);
        return activity;
    }

    /** A tap on the cover of the book named name on the shelf grid of activity. */
    public static void tapBook(Activity activity, String name) {
        // Taps closer together than the app's quick-click interval are dropped: the clock moves on.
        Util.resetLastClickTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BookImageView cell = cell(activity.getWindow().getDecorView(), name);
        ViewGridBookShelf grid = find(activity.getWindow().getDecorView(), ViewGridBookShelf.class);
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
    }

    /** The shelf grid's cell (under root) of the book named name, laid out on a phone's screen; null if none. */
    public static BookImageView cell(View root, String name) {
        ViewGridBookShelf grid = find(root, ViewGridBookShelf.class);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.getBookImageAt(name);
    }

    /** The next activity that activity starts, waited for (running the main looper). */
    public static Intent nextStarted(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }

    /** The first view of type under view, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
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
    public static void drawFramesUntil(View root, BooleanSupplier done) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        for (int frame = 0; !done.getAsBoolean(); frame++) {
            if (frame > 600) {
                throw new AssertionError("timed out");
            }
            // A view animation reads the frame's time from the window (set by a real frame only).
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
