package fee5;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.presenter.BookBrowserPresenter;
import stubserver.StubServer;
import testing.Backend;
import testing.ReaderBooks;

/**
 * The reader opened on a fee book of the stub server (book 11003 of stubs/data/fee.json: chapter 1
 * free, chapters 2 and 3 cost 0.5 yuan or 30 gold coins): a text copy of it with its shelf row
 * naming the store book, as a book the store delivered is kept.
 */
public abstract class FeeReader {

    static final int BOOK_ID = 11003;

    BookBrowserFragment fragment;
    private boolean netWarnShown;

    @Before
    public void openFeeBook() throws Exception {
        System.setProperty(URL.SERVER_URL_PROPERTY, StubServer.start());
        ReaderBooks.freshApp();
        ReflectionHelpers.setStaticField(Account.class, "instance", null);          // no user of an earlier test
        netWarnShown = PrivacyDialogHelper.netWarnShown;
        PrivacyDialogHelper.netWarnShown = false;       // nor its start-up's: else signing in signs up the device over the user
        BookBrowserPresenter.orderCache.clear();
        File book = ReaderBooks.writeTxt("fee.txt", 3, 40);
        BookItem item = new BookItem(book.getPath());
        item.mBookID = BOOK_ID;
        item.mType = 1;
        DBAdapter.getInstance().insertBook(item);
        fragment = ReaderBooks.open(book.getPath(), null);
    }

    @After
    public void closeReader() {
        ReaderBooks.closeDatabase();
        BookBrowserPresenter.orderCache.clear();
        ReflectionHelpers.setStaticField(Account.class, "instance", null);
        PrivacyDialogHelper.netWarnShown = netWarnShown;
        StubServer.stop();
        System.clearProperty(URL.SERVER_URL_PROPERTY);
    }

    /** Goes to the chapter at index and waits for its order (the lock page over it). */
    ReadOrder lockAt(int index) throws Exception {
        fragment.gotoChapter(index);
        String key = BOOK_ID + "" + (index + 1);
        Backend.idleUntil(() -> BookBrowserPresenter.orderCache.get(key) != null
                && fragment.unlockOrderView != null && fragment.unlockOrderView.isShown());
        return BookBrowserPresenter.orderCache.get(key);
    }

    /** Runs the main looper for a while (answers that are to change nothing have come by then). */
    static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
