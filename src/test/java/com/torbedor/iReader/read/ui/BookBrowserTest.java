/*
 * Runs the reader fragment against a three-chapter text book written before each test, driving it
 * with taps, menu clicks and list clicks and checking the read position it reports as a
 * "chapter,page" string. Each test opens the book through ReaderBooks.open, with either no
 * position or a saved one. setUp calls ReaderBooks.freshApp before writing the book, and tearDown
 * closes the database through ReaderBooks. Idling the main looper stands in for elapsed time: one
 * second lets the menu and clicks settle, and minutes drive the rest reminder.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import testing.ReaderBooks;

/**
 * The reader screen: a text book opened from its path, turned by taps, its read menu and chapter
 * list, the text-size buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookBrowserTest {

    /**
     * Written again in setUp for every test; reopensWhereLeftAndKeepsBookmarks opens this same
     * path twice.
     */
    private File book;

    @Before
    public void setUp() throws Exception {
        ReaderBooks.freshApp();
        // The 3 is the chapter count that the catalog count and the chapter list size are checked
        // against below.
        book = ReaderBooks.writeTxt("story.txt", 3, 60);
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones too, so the next test's setUp finds no database from
        // this one.
        ReaderBooks.closeDatabase();
    }

    @Test
    public void opensTurnsAndJumps() {
        BookBrowserFragment fragment = ReaderBooks.open(book.getPath(), null);
        assertTrue(fragment.isBookOpened());
        // The tap zones below are worked out from this width, so a zero width would make every tap
        // position meaningless.
        assertTrue(fragment.renderView.getWidth() > 0);
        assertEquals(3, fragment.layoutCore.getCatalogCount());
        // Both parts are zero-based, so "0,0" is the first page of the first chapter and "2,0" is
        // the first page of the third.
        assertEquals("0,0", fragment.getReadPosition());

        int width = fragment.renderView.getWidth();
        // width - 1 is the rightmost pixel, well inside the right third, and it moves the page
        // index from 0 to 1.
        fragment.onTap(width - 1);                      // right third: next page
        assertEquals(1, fragment.layoutCore.getPageIndexCur());
        // x = 1 falls in the left third and goes back from page 1 to page 0.
        fragment.onTap(1);                              // left third: back
        assertEquals("0,0", fragment.getReadPosition());
        // At the very first page prevPage reports false instead of moving.
        assertFalse(fragment.prevPage());               // nothing before the first page

        fragment.onTap(width / 2f);                     // middle: the read menu
        // Gives the menu one second of main-looper time to finish showing before it is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(fragment.mControl.isShowing(900000000));
        assertTrue(fragment.mReadMenuBar != null && fragment.mReadMenuBar.getParent() != null);
        fragment.onTap(width / 2f);                     // a second middle tap closes it
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(fragment.isMenuShowing());

        // the menu's catalog item opens the chapter list and closes the menu
        fragment.onTap(width / 2f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Resets the quick-click guard, which could otherwise drop this click so soon after the
        // taps above.
        Util.resetLastClickTime();
        ((View) ReaderBooks.findText(fragment.mReadMenuBar, APP.getString(R.string.read_menu_catalog)).getParent()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(fragment.isMenuShowing());
        // The chapter list comes up as an AlertDialog, and getLatestAlertDialog returns the one
        // created most recently.
        AlertDialog catalog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = catalog.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Index 2 holds the title of the third chapter as the book writer produced it.
        assertEquals("第3章 标题3", list.getAdapter().getItem(2).toString());
        // Clicking position 2 should jump to chapter index 2, page 0, which is checked after the
        // looper idles.
        list.performItemClick(list.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("2,0", fragment.getReadPosition());
    }

    @Test
    public void reopensAtPosition() {
        // "1,0" opens the book at chapter index 1, page 0, and the same string comes back from
        // getReadPosition.
        BookBrowserFragment fragment = ReaderBooks.open(book.getPath(), "1,0");
        assertEquals(1, fragment.layoutCore.getChapIndexCur());
        assertEquals("1,0", fragment.getReadPosition());
    }

    @Test
    public void missingBookSaysSo() {
        // A file in the same folder that was never written, so the open has to fail.
        BookBrowserFragment fragment = ReaderBooks.open(new File(book.getParent(), "none.txt").getPath(), null);
        assertFalse(fragment.isBookOpened());
        assertEquals(APP.getString(R.string.read_open_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.isMenuShowing());
    }

    @Test
    public void restReminderAfterTheSetTimeAndItsOff() {
        // With the reminder set to 30, idling 29 minutes starts nothing, and 2 more minutes (31 in
        // all) pass the mark and start Activity_RestMinder.
        new ConfigChanger().restMindTimeTo(30);
        BookBrowserFragment fragment = ReaderBooks.open(book.getPath(), null);
        ShadowLooper.idleMainLooper(29, TimeUnit.MINUTES);
        assertEquals(null, Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        Intent started = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Activity_RestMinder.class.getName(), started.getComponent().getClassName());
        // "story" is the file name story.txt without its extension.
        assertEquals("story", started.getStringExtra("bname"));

        // "don't remind me again" and yes: the reminder is off
        Activity_RestMinder minder = Robolectric.buildActivity(Activity_RestMinder.class, started).setup().get();
        ((CheckBox) minder.findViewById(R.id.restminder_no_id)).setChecked(true);
        // Yes, with the "no" box checked, finishes the minder and sets mRestMindTime to 0, which
        // turns the reminder off.
        minder.findViewById(R.id.yes_btn_id).performClick();
        assertTrue(minder.isFinishing());
        assertEquals(0, ConfigMgr.getInstance().getReadConfig().mRestMindTime);
    }

    @Test
    public void reopensWhereLeftAndKeepsBookmarks() {
        BookBrowserFragment fragment = ReaderBooks.open(book.getPath(), null);
        // Chapter index 1 and then one page further gives a place that is not the start of the
        // book, so the reopen check means something.
        fragment.gotoChapter(1);
        fragment.nextPage();
        String place = fragment.getReadPosition();
        // The first long press adds a bookmark and returns true; a second one at the same place
        // returns false.
        assertTrue(fragment.mBook.onLongPressText(null, 0, 0));   // the read menu's bookmark item
        assertFalse(fragment.mBook.onLongPressText(null, 0, 0));  // one bookmark per place
        // The activity is finished and the position saved before the second open, so the reopen
        // can find it.
        fragment.getActivity().finish();
        fragment.saveReadPosition();

        BookBrowserFragment again = ReaderBooks.open(book.getPath(), null);
        assertEquals(place, again.getReadPosition());
        // Moves away to chapter 0 so the jump back through the bookmark shows up as a change.
        again.gotoChapter(0);
        AlertDialog marks = again.showBookMarks();
        assertEquals(1, marks.getListView().getAdapter().getCount());
        // The bookmark was made in chapter index 1, so its entry starts with the second chapter's
        // title.
        assertTrue(marks.getListView().getAdapter().getItem(0).toString().startsWith("第2章 标题2"));
        // Clicking entry 0 should bring the reader back to exactly the saved place.
        marks.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(place, again.getReadPosition());
    }
}
