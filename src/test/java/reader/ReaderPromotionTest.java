/*
 * Checks the reading page's offer features for books the database names as store books.
 * openStoreBook writes a text file, inserts it under a store id and opens the reader on it, and
 * other tests reuse it. Opening the book makes the presenter fetch float and pop-up data from the
 * stub server. The float is found by view id after the main looper idles, and null means it is not
 * shown. The pop-up is triggered by sending the action_pop_window_vip broadcast, and
 * ShadowAlertDialog reports what appeared. Another test checks that the presenter's page-common
 * data is fetched once and then served from its cache.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.vellelor.cata.zyts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.fetcher.Model.ReadPageCommonBean;
import fetcher.ReadPageCommonFetcher;
import stubserver.StubServer;
import testing.Backend;
import testing.ReaderBooks;

/**
 * The one-cent VIP offer of the reading page: on opening a store book the presenter loads its
 * pop-up and floats from the server; the float shows from its chapter on (once a day) and goes when
 * the reader is back before it; the pop-up shows when its broadcast comes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderPromotionTest {

    @Before
    public void setUp() {
        // The app is reset first, then the server is started and its address put where URL reads
        // it.
        ReaderBooks.freshApp();
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
    }

    @After
    public void tearDown() {
        ReaderBooks.closeDatabase();
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /** The reader opened on a text book that the shelf knows as store book bookId. */
    public static BookBrowserFragment openStoreBook(int bookId) throws Exception {
        // The file name carries the id, so each store book gets its own file.
        File file = ReaderBooks.writeTxt("store" + bookId + ".txt", 3, 40);
        BookItem item = new BookItem(file.getPath());
        // The id must be set before insertBook; the check below shows the reader took it from the
        // database entry for this path.
        item.mBookID = bookId;
        item.mName = "书" + bookId;
        // Inserted before open, so the reader finds the book by its path.
        DBAdapter.getInstance().insertBook(item);
        BookBrowserFragment fragment = ReaderBooks.open(file.getPath(), null);
        assertEquals(bookId, fragment.getBookIdInt());
        return fragment;
    }

    private static View oneCentFloat(BookBrowserFragment fragment) {
        // Idles first so view changes the page posted are in place before the lookup.
        ShadowLooper.idleMainLooper();
        return fragment.getView().findViewById(R.id.book_browser_float_view_id);
    }

    @Test
    public void offerLoadsOnOpeningAndReachesThePage() throws Exception {
        BookBrowserFragment fragment = openStoreBook(11001);
        BookBrowserPresenter presenter = (BookBrowserPresenter) fragment.mPresenter;
        // Each pass runs 300 ms of the main looper; the wait ends once both the float beans and
        // the pop-up's jump URL have arrived.
        Backend.idleUntil(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return presenter.oneCentBeans != null && presenter.popJumpUrl != null;
        });

        assertNull(oneCentFloat(fragment));                       // chapter 1: before the float's chapter
        // Chapter indexes start at 0, so this is the second chapter, where the float starts.
        fragment.gotoChapter(1);
        View offer = oneCentFloat(fragment);
        assertNotNull(offer);
        fragment.gotoChapter(0);                                  // back before it: the float goes
        assertNull(oneCentFloat(fragment));
        fragment.gotoChapter(2);                                  // once a day
        assertNull(oneCentFloat(fragment));

        fragment.getActivity().sendBroadcast(new Intent("action_pop_window_vip"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog pop = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(pop);
        assertEquals(true, pop.isShowing());

        pop.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();    // closed: not again today
        // Clearing the shadow's record means a null after the next broadcast shows no new dialog
        // came, not just that the old one was found.
        ShadowAlertDialog.reset();
        fragment.getActivity().sendBroadcast(new Intent("action_pop_window_vip"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pageCommonLoadsOnceThenAnswersFromItsCache() throws Exception {
        BookBrowserFragment fragment = openStoreBook(11002);
        BookBrowserPresenter presenter = (BookBrowserPresenter) fragment.mPresenter;
        // One entry per callback in call order, with null standing for a failed load.
        java.util.List<String> got = new java.util.ArrayList<>();
        ReadPageCommonFetcher.Listener listener = new ReadPageCommonFetcher.Listener() {
            @Override
            public void onLoaded(ReadPageCommonBean bean) {
                got.add(bean.data);
            }

            @Override
            public void onLoadFail() {
                got.add(null);
            }
        };
        presenter.loadPageCommon("99999", listener);                // no such book
        Backend.idleUntil(() -> {
            ShadowLooper.idleMainLooper();
            return got.size() == 1;
        });
        // The unknown id calls onLoadFail.
        assertNull(got.get(0));
        presenter.loadPageCommon("11002", listener);
        Backend.idleUntil(() -> {
            ShadowLooper.idleMainLooper();
            return got.size() == 2;
        });
        // The second entry is the loaded data and contains the book's name.
        assertEquals(true, got.get(1).contains("雨季的书店"));
        presenter.loadPageCommon("11002", listener);                // answered at once, from the cache
        // No idling is needed: the cached answer calls the listener before loadPageCommon returns.
        assertEquals(3, got.size());
        assertEquals(got.get(1), got.get(2));
    }

    @Test
    public void unknownBookGetsNoPopUp() throws Exception {
        // 99999 names no book in the server's data.
        BookBrowserFragment fragment = openStoreBook(99999);
        BookBrowserPresenter presenter = (BookBrowserPresenter) fragment.mPresenter;
        Backend.idleUntil(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            // The floats arrive even for this book, because they are not tied to a book.
            return presenter.oneCentBeans != null;                // the floats do not name a book
        });
        long end = System.currentTimeMillis() + 1500;             // the pop-up's answer has come
        Backend.idleUntil(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return System.currentTimeMillis() > end;
        });
        // The pop-up's answer for an unknown book leaves the jump URL unset.
        assertNull(presenter.popJumpUrl);

        fragment.getActivity().sendBroadcast(new Intent("action_pop_window_vip"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Without a jump URL the broadcast shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
