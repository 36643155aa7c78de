package shelf5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.torbedor.iReader.DB.BookDatabaseHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.ReadHistoryDb;
import com.torbedor.iReader.DB.TaskDbHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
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
import java.util.function.BooleanSupplier;

import testing.Backend;

/** On the shelf screen, the edit top bar's Done slides both edit bars away and leaves edit mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class ShelfEditDoneTest {

    @After
    public void tearDown() {
        ShelfManager.getInstance().reset();
        Util.resetLastClickTime();
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ReadHistoryDb.class, "instance", null);
        ReflectionHelpers.setStaticField(TaskDbHelper.class, "instance", null);
        BookshelfManager.getInstance().markDirty();
    }

    /** Draws the window and runs the main looper a frame (16 ms) on, until done or 10 s of frames. */
    private static void drawFramesUntil(View root, BooleanSupplier done) {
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

    @Test
    public void doneOnTheEditTopBarHidesTheBarAndLeavesEditMode() throws Exception {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        BookItem book = new BookItem();
        book.mName = "Book A";
        book.mFile = "/sdcard/books/7301.txt";
        book.mType = 1;
        book.mBookID = 7301;
        DBAdapter.getInstance().insertBook(book);
        BookshelfManager.getInstance().markDirty();
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        Util.resetLastClickTime();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class);
        intent.putExtra("url", "page://main/BookShelfFragment");
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        BookShelfFragment shelf = (BookShelfFragment) activity.getCoverFragmentManager().getTopFragment();
        Backend.idleUntil(() -> BookshelfManager.getInstance().getShelfList().size() == 1);

        // As the more menu's "edit" item does.
        shelf.onShelfModeChanged(ShelfMode.Edit_Normal, new BookImageView(activity), null);
        assertEquals(ShelfMode.Edit_Normal, ShelfManager.getInstance().getMode());
        View done = root.findViewById(R.id.Id_edit_done);
        assertNotNull(done);
        drawFramesUntil(root, done::isShown);
        done.performClick();

        drawFramesUntil(root, () -> root.findViewById(R.id.Id_edit_done) == null);
        assertEquals(ShelfMode.Normal, ShelfManager.getInstance().getMode());
    }
}
