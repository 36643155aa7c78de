package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.BookDatabaseHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.vellelor.cata.zyts.history.ReadHistoryManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** What the reader's tests share: a text book on disk, the reader opened on it, a view found by its text. */
public final class ReaderBooks {

    private ReaderBooks() {
    }

    /**
     * The app without its start-up, with the settings and the shelf database read anew: they are
     * statics that the previous test filled or closed.
     */
    public static void freshApp() {
        ReflectionHelpers.setStaticField(ConfigMgr.class, "sInstance", null);
        Backend.bareApplication();
        closeDatabase();
    }

    /** The database a test opened is closed with it: later tests open their own. */
    public static void closeDatabase() {
        ReflectionHelpers.setStaticField(DBAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(BookDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigMgr.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ReadHistoryManager.class, "sInstance", null);
    }

    /** A text book of chapters "第c章 标题c", each of paragraphs lines, in the cache folder. */
    public static File writeTxt(String name, int chapters, int paragraphs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = 1; c <= chapters; c++) {
            sb.append("第").append(c).append("章 标题").append(c).append('\n');
            for (int p = 0; p < paragraphs; p++) {
                sb.append("这是第").append(c).append("章的第").append(p).append("段文字，用来排成很多页。\n");
            }
        }
        File book = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        return book;
    }

    /** A text book of two chapters (writeTxt) put on the shelf under name and id. */
    public static void shelve(DBAdapter db, String name, int id) throws IOException {
        BookItem book = new BookItem();
        book.mName = name;
        book.mFile = writeTxt(name + ".txt", 2, 40).getPath();
        book.mType = 1;
        book.mBookID = id;
        db.insertBook(book);
        BookshelfManager.getInstance().markDirty();
    }

    /** A user signed in with phone, two shelf books (River and Lake), the 福利 tab's tasks loaded, back on the shelf. */
    public static ActivityBookShelf shelfWithTasks(String phone) throws Exception {
        ShelfScreens.closeAllDatabases();       // an earlier test's late answer may have opened its day's reading
        DBAdapter db = ShelfScreens.freshShelf();
        shelve(db, "River", 4001);
        shelve(db, "Lake", 4002);
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        ActivityBookShelf main = MinePage.signedIn(phone);
        loadTasks(main, "Lake");
        return main;
    }

    /** The 福利 tab opened until its reading tasks are loaded, then the shelf again, until it shows book. */
    public static void loadTasks(ActivityBookShelf main, String book) throws Exception {
        MinePage.tap(main, "discovery_button");              // the 福利 tab
        Backend.idleUntil(() -> ReadTaskManager.getInstance().getTask("new_user_reading_task") != null);
        MinePage.tap(main, "bookshelf_button");
        Backend.idleUntil(() -> ShelfScreens.cell(main.getWindow().getDecorView(), book) != null);
    }

    /** The book tapped on the shelf, read for seconds, a page turned, and left. */
    public static void readFromShelf(Activity main, String name, int seconds) throws Exception {
        ShelfScreens.tapBook(main, name);
        MainScreen.idle(2000);
        Intent opened = MainScreen.started(main, Activity_BookBrowser_TXT.class);
        ActivityController<Activity_BookBrowser_TXT> reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, opened).setup();
        BookBrowserFragment page = reader.get().getBrowserFragment();
        MainScreen.idle(seconds * 1000);
        StoreBookScreens.tapPage(page, page.renderView.getWidth() - 10f);
        MainScreen.idle(4000);                                  // a claim goes out 3 s after the check,
        Thread.sleep(500);                                      // and reaches the server
        reader.pause().stop().destroy();
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
    }

    /** The reader opened on path, the way the shelf opens it, at position when that is not null. */
    public static BookBrowserFragment open(String path, String position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH, path);
        if (position != null) {
            intent.putExtra(Activity_BookBrowser_TXT.KEY_READ_POSITION, position);
        }
        return Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get().getBrowserFragment();
    }

    /** The first TextView under view that shows text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
