/*
 * Opens a generated text book, taps the page middle so the read menu shows, and then drives the
 * menu bar's listener that the reader fragment set. Bookmark picks go straight to that listener by
 * view id. The night item is clicked through its cell, each click after a reset of the last-click
 * time. The read config's night flag is read before and after, so the test checks that it flips
 * and flips back.
 */
package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import testing.ReaderBooks;

/** The read menu's listeners as the reader joins them: the bookmark items and the night item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderListenersTest {

    private BookBrowserFragment fragment;

    @Before
    public void setUp() throws Exception {
        ReaderBooks.freshApp();
        fragment = ReaderBooks.open(ReaderBooks.writeTxt("marks.txt", 2, 40).getPath(), null);
        ReflectionHelpers.callInstanceMethod(fragment, "onTap",                  // middle tap: the read menu
                ReflectionHelpers.ClassParameter.from(float.class, fragment.renderView.getWidth() / 2f));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Each test starts with the read menu showing.
        assertTrue(fragment.isMenuShowing());
    }

    @After
    public void tearDown() {
        ReaderBooks.closeDatabase();
    }

    @Test
    public void bookmarkItemAddsOnceAndRemoveItemTakesItOff() {
        fragment.gotoChapter(1);
        // The private field read by reflection holds the listener the fragment gave its menu bar.
        ListenerMenuBar menu = ReflectionHelpers.getField(fragment.mReadMenuBar, "listenerMenuBar");
        menu.onMenuBar(fragment.mReadMenuBar.getId(), 3, 0, 0);            // add a bookmark here
        // The mark lands both in the book's list and in highLighter's list.
        assertEquals(1, fragment.mBook.getBookMarks().size());
        assertEquals(1, fragment.highLighter.getBookMarks().size());

        // Toast history is cleared so the latest toast is the one from the repeated add.
        ShadowToast.reset();
        menu.onMenuBar(fragment.mReadMenuBar.getId(), 3, 0, 0);            // same page again
        // A second add on the same page shows the failure toast and adds nothing.
        assertEquals(APP.getString(R.string.toast_read_add_mark_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, fragment.mBook.getBookMarks().size());

        fragment.gotoChapter(0);                                           // no mark on this page
        // Removing on a page with no mark leaves the count at 1.
        menu.onMenuBar(fragment.mReadMenuBar.getId(), 16, 0, 0);
        assertEquals(1, fragment.mBook.getBookMarks().size());
        fragment.gotoChapter(1);
        menu.onMenuBar(fragment.mReadMenuBar.getId(), 16, 0, 0);           // the mark on this page
        assertEquals(0, fragment.mBook.getBookMarks().size());
        // Removing on the marked page clears both lists.
        assertEquals(0, fragment.highLighter.getBookMarks().size());
    }

    @Test
    public void nightItemTogglesNightMode() {
        // The starting state is read, not assumed, so the test holds whether night mode starts on
        // or off.
        boolean before = ConfigMgr.getInstance().getReadConfig().isNightMode();
        View night = ReaderBooks.findText(fragment.mReadMenuBar, APP.getString(R.string.read_menu_night));
        // Reset before each click so the second click, made right after the first, is not ignored.
        Util.resetLastClickTime();
        ((View) night.getParent()).performClick();
        // Idling runs the posted toggle before the flag is read.
        ShadowLooper.idleMainLooper();
        assertEquals(!before, ConfigMgr.getInstance().getReadConfig().isNightMode());
        Util.resetLastClickTime();
        ((View) night.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, ConfigMgr.getInstance().getReadConfig().isNightMode());
    }
}
