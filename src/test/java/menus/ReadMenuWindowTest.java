/*
 * Exercises WindowControl, the host that shows views by an int id over a plain activity. The tests
 * cover showing and dismissing by id, canOpenMenu and canCloseMenu as they follow what is shown,
 * and a panel that closes itself on a touch. The menu bar test records every callback in one list
 * in call order, so the final string checks both which listeners fired and in what order. setUp
 * clears ConfigMgr's singleton so each test builds its reading config afresh.
 */
package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;
import com.vellelor.cata.zyts.R;

import testing.ReaderBooks;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.reader.ReadMoreMenu;

/**
 * The reading page's menu bar shown through the window host, and the host's rules: windows by id,
 * the menu opening only while no other window shows, a window that closes itself leaving the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class ReadMenuWindowTest {

    /**
     * The id the tests show the menu under; canOpenMenu and canCloseMenu follow whether this id
     * shows.
     */
    private static final int MENU = 900000000;

    private Activity activity;
    private WindowControl control;

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        // Reset by reflection so a ConfigMgr built in an earlier test is not reused.
        ReflectionHelpers.setStaticField(ConfigMgr.class, "sInstance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setCurrActivity(activity);
        control = new WindowControl(activity);
    }

    @After
    public void tearDown() {
        APP.setCurrActivity(null);
    }

    private static void idle(long millis) {
        // Advances the main looper by the given milliseconds, letting show and close animations
        // and posted tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void menuBarShownByTheHostReportsItsPicksAndClosesByItsId() {
        final List<String> calls = new ArrayList<>();
        ReadMenu_Bar bar = new ReadMenu_Bar(activity, 12, false, false);
        bar.setMenus(IMenu.initReadMenu());
        bar.setListenerMenuBar((windowId, viewId, x, y) -> calls.add("bar " + windowId + " " + viewId));
        bar.setIWindowMenu(new IWindowMenu() {
            @Override
            public void onClickItem(MenuItem item, View view) {
                calls.add("item " + item.mId);
            }

            @Override
            public void onLongClickItem(MenuItem item, View view) {
            }
        });
        bar.setMenuOpenCloseListener(new ReadMenu_Bar.MenuOpenCloseListener() {
            @Override
            public void menuOpen(int viewHeight) {
                calls.add("open");
            }

            @Override
            public void menuClose(int viewHeight) {
                calls.add("close");
            }
        });
        bar.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
                calls.add("opened " + id);
            }

            @Override
            public void onClosed(int id) {
                calls.add("closed " + id);
            }
        });

        // Listening is turned on so the floating listen entrance shows with the menu.
        bar.setIsShowListen(true);
        bar.setBarPadding(40);
        // Showing the bar under MENU records "opened 900000000" and then "open".
        control.show(MENU, bar);
        idle(1000);
        // The title bar takes the padding set before the menu was built.
        assertEquals(40, ((View) bar.findViewById(R.id.read_back).getParent().getParent()).getPaddingTop());
        assertTrue(control.isShowing(MENU));
        // While the menu shows, it can be closed but not opened again.
        assertTrue(control.canCloseMenu());
        assertFalse(control.canOpenMenu());

        // The click time is reset and a second passes before the back click, so that click is
        // accepted.
        Util.resetLastClickTime();
        idle(1000);
        // Back reports to the bar listener as view 1; the catalog cell reports through IWindowMenu
        // as item 5.
        bar.findViewById(R.id.read_back).performClick();
        ((View) ReaderBooks.findText(bar, APP.getString(R.string.read_menu_catalog)).getParent()).performClick();
        idle(1000);
        // The floating listen entrance stands over the page while the menu shows.
        View content = activity.findViewById(android.R.id.content);
        // The listen entrance reports to the bar listener as view 9.
        ReaderBooks.findText(content, APP.getString(R.string.read_menu_listen)).performClick();

        // Dismissing runs the close, which records "close" and then "closed 900000000" once the
        // looper idles.
        control.dissmiss(MENU);
        assertFalse(control.isShowing(MENU));
        idle(1000);
        // After the close, the bar is detached and the listen entrance is gone too.
        assertNull(bar.getParent());
        assertNull(ReaderBooks.findText(content, APP.getString(R.string.read_menu_listen)));
        assertEquals("[opened 900000000, open, bar 900000000 1, item 5, bar 900000000 9, close, closed 900000000]",
                calls.toString());
        assertTrue(control.canOpenMenu());
    }

    @Test
    public void menuCannotOpenWhileAnotherWindowShows() {
        View other = new View(activity);
        // Any id other than the menu's counts as another window: while it shows, the menu can
        // neither open nor close.
        control.show(900000004, other);
        assertFalse(control.canOpenMenu());
        assertFalse(control.canCloseMenu());
        assertTrue(control.isShowing(900000004));

        control.dissmiss(900000004);
        // A plain view is detached at once on dismiss, with no idle needed.
        assertNull(other.getParent());
        assertFalse(control.isShowing(900000004));
        assertTrue(control.canOpenMenu());
    }

    @Test
    public void aTapAboveABottomPanelClosesItAndFreesItsId() {
        WindowBase panel = new WindowBase(activity);
        // With animation off, the close happens within the touch dispatch, so the checks that
        // follow need no idle.
        panel.disableAnimation();
        control.show(7, panel);
        idle(100);
        assertTrue(control.isShowing(7));

        long now = SystemClock.uptimeMillis();
        // A down and an up at (1, 1), near the top-left, above the bottom panel's content.
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

        assertFalse(control.isShowing(7));
        assertNull(panel.getParent());
        // Closing freed id 7, so nothing else shows and the menu can open again.
        assertTrue(control.canOpenMenu());
    }

    @Test
    public void aPickInTheMorePanelReachesTheMenuListenerAndClosesBothWindows() {
        final List<String> calls = new ArrayList<>();
        BookItem book = new BookItem();
        book.mBookID = 12;
        book.mName = "book";
        // A plain view under MENU gives the pick a menu window to close.
        control.show(MENU, new View(activity));
        ReadMoreMenu more = new ReadMoreMenu(book);
        more.setOnShareListener(item -> calls.add("site " + item.mId));
        more.show(activity, control, (windowId, viewId, x, y) -> calls.add("bar " + windowId + " " + viewId),
                false, false, false, false, 0, 0, null, false, false, false);
        idle(1000);
        // The more panel shows under id 900000001.
        assertTrue(control.isShowing(900000001));

        View content = activity.findViewById(android.R.id.content);
        ((View) ReaderBooks.findText(content, APP.getString(R.string.more_menu_detail)).getParent()).performClick();

        // The detail pick closes both the panel and the menu window.
        assertFalse(control.isShowing(900000001));
        assertFalse(control.isShowing(MENU));
        assertNull(ReaderBooks.findText(content, APP.getString(R.string.more_menu_detail)));
        // The pick reaches the share listener with item 29, then the bar listener with window 0
        // and view 17, in that order.
        assertEquals("[site 29, bar 0 17]", calls.toString());
    }
}
