/*
 * Shelves a generated TXT book by hand, opens it from the grid shelf into the reader, and goes
 * through the reader's menu into the listening player hosted by ActivityContainer. The player's
 * shelf button is then checked against the shelf database. With the book shelved, the button reads
 * 已加书架 and a tap leaves the single row in place. After the row is deleted and the player's
 * presenter handles its session message again, the button reads 加入书架 and a tap inserts the row
 * again. tearDown stops listening and closes the shelf so no session outlives the test.
 */
package i35;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.ShelfSetting;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import testing.Backend;
import testing.MainScreen;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;

/** The listening player's shelf button, for a book listened to from its reader. */
public class PlayerShelfButtonTest extends ServerTest {

    @After
    public void tearDown() {
        // Stops the listening session first, since a session left running would carry its float
        // into the next test that opens a reader.
        TtsHelper.stop();
        ShelfScreens.closeShelf();
    }

    private static void tap(View view) {
        // Clears the shared last-click time before each click, then idles the main looper for a
        // second so that whatever the click posts has run before the caller checks.
        Util.resetLastClickTime();
        view.performClick();
        MainScreen.idle(1000);
    }

    /** The shown text view that reads text under view (the player holds two headers, one shown), or null. */
    private static TextView shown(View view, String text) {
        // A match needs both equal text and isShown, so the copy of a header that sits hidden in
        // the player is passed over.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        // Searches depth-first in child order, so the first shown match wins; for a view that is
        // not a ViewGroup the loop ends at once and null comes back.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aBookOnTheShelfShowsAsOnItAndOneTakenOffIsPutBackByTheTap() throws Exception {
        File file = ReaderBooks.writeTxt("Willow.txt", 2, 40);
        DBAdapter db = ShelfScreens.freshShelf();
        BookItem book = new BookItem(file.getPath());
        book.mName = "Willow";
        book.mType = 1;
        db.insertBook(book);
        ShelfSetting.getInstance().setShowType(ShelfSetting.SHOW_TYPE_GRID);

        // the app started, the book tapped on its shelf, the reader's menu by a tap on the page, its "听书"
        ActivityBookShelf main = MainScreen.start();
        View shelf = main.getWindow().getDecorView();
        tap(shelf.findViewWithTag(MainTabConfig.SHELF_TAB));
        // Waits until the grid shelf exists and its adapter holds at least one cell, because
        // tapping the book before then finds nothing.
        Backend.idleUntil(() -> ShelfScreens.find(shelf, ViewGridBookShelf.class) != null
                && ShelfScreens.find(shelf, ViewGridBookShelf.class).getAdapter().getCount() > 0);
        ShelfScreens.tapBook(main, "Willow");
        Activity_BookBrowser_TXT readerPage = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
                ShelfScreens.nextStarted(main)).setup().get();
        View page = readerPage.getBrowserFragment().renderView;
        float x = page.getWidth() / 2f;
        float y = page.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share one down time; the up comes 50 ms later at the same point, so it reads
        // as a tap rather than a drag.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        MainScreen.idle(1000);
        // Looks the label up with shown so that only the visible 听书 is tapped.
        tap(shown(readerPage.getWindow().getDecorView(), APP.getString(R.string.read_menu_listen)));
        ActivityContainer playerPage = Robolectric.buildActivity(ActivityContainer.class,
                MainScreen.started(readerPage, ActivityContainer.class)).setup().get();
        MainScreen.idle(1000);
        TTSPlayerFragment player = (TTSPlayerFragment) playerPage.getCoverFragmentManager().getTopFragment();

        View root = player.getActivity().getWindow().getDecorView();
        assertNotNull(shown(root, "已加书架"));
        assertNull(shown(root, "加入书架"));
        tap(shown(root, "已加书架"));
        // Tapping 已加书架 on a book that is already shelved must neither add nor remove rows, so
        // exactly one remains.
        assertEquals(1, db.queryALLBook().size());

        // the book taken off the shelf while the player is open, which reads its session again (as after a purchase)
        db.deleteBook(file.getPath());
        // The message is sent straight to the presenter's handler, and the idle after it lets the
        // handler run before the button is read.
        player.mPresenter.getMessageHandler().sendEmptyMessage(90071);
        MainScreen.idle(1000);
        // The button now offers 加入书架, because the player found the row gone; tapping it must write
        // the book back under the same path.
        tap(shown(root, "加入书架"));
        assertNotNull(db.queryBook(file.getPath()));
        assertNotNull(shown(root, "已加书架"));
    }
}
