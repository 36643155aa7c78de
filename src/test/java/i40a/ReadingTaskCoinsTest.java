package i40a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import i33.StoreBookScreens;
import testing.Backend;
import testing.MainScreen;
import testing.MinePage;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * The new user's reading task (300 s for 50 coins, from the 福利 tab): a book read from the shelf
 * past its time claims it, once; a shorter read claims nothing.
 */
public class ReadingTaskCoinsTest extends ServerTest {

    @After
    public void tearDown() {
        ShelfScreens.closeShelf();
    }

    @Test
    public void readingPastTheTaskCreditsItsCoinsOnce() throws Exception {
        ActivityBookShelf main = shelfWithTasks();
        read(main, "River", 310);
        Backend.idleUntil(() -> "获得50金币~".equals(ShadowToast.getTextOfLatestToast()));
        MinePage.tap(main, "discovery_button");                 // 福利: the tasks load again
        MinePage.tap(main, "bookshelf_button");
        read(main, "Lake", 190);                                // today's 500 s: claimed again, refused
        mineShows(main, "50阅饼");
    }

    @Test
    public void aShortReadClaimsNothing() throws Exception {
        ActivityBookShelf main = shelfWithTasks();
        read(main, "River", 250);
        mineShows(main, "0阅饼");
    }

    /** A signed-in new user with two shelf books, the 福利 tab's tasks loaded, back on the shelf. */
    private static ActivityBookShelf shelfWithTasks() throws Exception {
        ShelfScreens.closeAllDatabases();       // an earlier test's late answer may have opened its day's reading
        DBAdapter db = ShelfScreens.freshShelf();
        ReaderBooks.shelve(db, "River", 4001);
        ReaderBooks.shelve(db, "Lake", 4002);
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        ActivityBookShelf main = MinePage.signedIn("13800000001");
        MinePage.tap(main, "discovery_button");              // the 福利 tab
        Backend.idleUntil(() -> ReadTaskManager.getInstance().getTask("new_user_reading_task") != null);
        MinePage.tap(main, "bookshelf_button");
        Backend.idleUntil(() -> ShelfScreens.cell(main.getWindow().getDecorView(), "Lake") != null);
        return main;
    }


    /** The book tapped on the shelf, read for seconds, a page turned, and left. */
    private static void read(Activity main, String name, int seconds) throws Exception {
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

    private static void mineShows(ActivityBookShelf main, String coins) throws Exception {
        MinePage.tap(main, "mine_button");
        Backend.idleUntil(() -> {
            MainScreen.idle(100);
            return ReaderBooks.findText(main.getWindow().getDecorView(), coins + "/2代金券") != null;
        });
    }
}
