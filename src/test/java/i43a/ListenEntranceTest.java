/*
 * Shelves store book 4301 as Brook, opens it from the grid shelf into the reader, and opens the
 * read menu with a tap in the middle of the page. Raw touch events are then fed to the window's
 * root view at the 听书 label. A held drag must shift the float's container and start no
 * ActivityContainer. A plain touch afterwards must start ActivityContainer on the
 * TTSPlayerFragment page.
 */
package i43a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import testing.Backend;
import testing.MainScreen;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;
import testing.StoreBookScreens;

/** The read menu's floating 听书, touched by a finger: a tap opens the listening player, a drag moves it. */
public class ListenEntranceTest extends ServerTest {

    @After
    public void tearDown() {
        TtsHelper.stop();
        ShelfScreens.closeShelf();
    }

    @Test
    public void aTouchOnListenOpensThePlayerAndADragOnlyMovesIt() throws Exception {
        TtsHelper.stop();   // a session that an earlier test left running shows its own float instead
        DBAdapter db = ShelfScreens.freshShelf();
        ReaderBooks.shelve(db, "Brook", 4301);
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);
        ActivityBookShelf main = MainScreen.start();
        View shelf = main.getWindow().getDecorView();
        MainScreen.touch(shelf.findViewWithTag(MainTabConfig.SHELF_TAB));
        Backend.idleUntil(() -> ShelfScreens.cell(shelf, "Brook") != null);
        ShelfScreens.tapBook(main, "Brook");
        Activity_BookBrowser_TXT reader = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
                ShelfScreens.nextStarted(main)).setup().get();
        StoreBookScreens.tapPage(reader.getBrowserFragment(), reader.getBrowserFragment().renderView.getWidth() / 2f);
        MainScreen.idle(1000);
        View listen = ReaderBooks.findText(reader.findViewById(android.R.id.content), APP.getString(R.string.read_menu_listen));

        // a drag: held past the float's quick-tap time (200 ms, on the wall clock), moved 300 px up, lifted:
        // the float moves and nothing opens
        View entrance = (View) listen.getParent();
        // The float's container moves, not the label, so the container's y before the drag is what
        // the final check compares against.
        float y = entrance.getY();
        int[] at = new int[2];
        // Uses the window coordinates of the label's centre, because the events go to the root
        // view, which reads them in window space.
        listen.getLocationInWindow(at);
        float x0 = at[0] + listen.getWidth() / 2f;
        float y0 = at[1] + listen.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View root = listen.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // A real sleep rather than a later event time: the float times the press on the wall
        // clock, so 300 ms carries it past the 200 ms quick-tap limit.
        Thread.sleep(300);
        // Sends three moves, at 100, 200 and 300 px above the press, each 100 ms later in event
        // time than the one before.
        for (int dy = 100; dy <= 300; dy += 100) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + dy, MotionEvent.ACTION_MOVE, x0, y0 - dy, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, x0, y0 - 300, 0));
        MainScreen.idle(1000);
        // A shift of more than 1 px counts as moved.
        assertNotEquals(y, entrance.getY(), 1f);
        // Drains every intent the reader started; none of them may be the container that hosts the
        // player.
        for (Intent i = shadowOf(reader).getNextStartedActivity(); i != null; i = shadowOf(reader).getNextStartedActivity()) {
            assertNotEquals(ActivityContainer.class.getName(), i.getComponent().getClassName());
        }

        MainScreen.touch(listen);
        // The query string is cut off at the first "?", so only the page path is compared.
        assertEquals("page://main/TTSPlayerFragment",
                MainScreen.started(reader, ActivityContainer.class).getStringExtra("url").split("\\?")[0]);
    }
}
