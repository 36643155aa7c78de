package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.cata.zyts.history.ReadHistoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.presenter.BookBrowserPresenter;
import stubserver.StubServer;
import testing.Backend;
import testing.ReaderBooks;
import testing.ServerTest;
import testing.ShelfScreens;

/**
 * Store books of the backend replacement (stubs/data/books.json) read as the app opens them:
 * by their id (Entrance.BookOpener), from the shelf after the reading history put them there,
 * and a fee chapter's lock page.
 */
public class ReaderStoreTest extends ServerTest {

    @Before
    public void freshStatics() {
        ReaderBooks.freshApp();
        ReflectionHelpers.setStaticField(Account.class, "instance", null);
        BookBrowserPresenter.orderCache.clear();
    }

    @After
    public void tearDown() {
        ShelfSyncManager.getInstance().syncToShelf(false);
        ShelfScreens.closeShelf();
        BookBrowserPresenter.orderCache.clear();
    }

    /** The reader that intent starts; when it opens itself anew (a first chapter came), the new one. */
    private static BookBrowserFragment reader(Intent intent) {
        return Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get().getBrowserFragment();
    }

    /** Pages on to the chapter's end and past it: the next chapter comes from the server and shows. */
    private static void readsOnInto(BookBrowserFragment reader, String nextText) throws Exception {
        while (reader.nextPage()) {
            // to the end of what is on the device
        }
        Backend.idleUntil(() -> reader.layoutCore.getPageContent().contains(nextText));
    }

    @Test
    public void storeBookOpenedByItsIdDownloadsItsChapters() throws Exception {
        APP.setCurrActivity(null);    // an earlier test's screen is gone: the app's context opens it
        BookOpener.openBook(11002, null);
        BookBrowserFragment first = reader(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Its first chapter downloads, then the reader opens anew on it.
        BookBrowserFragment reader = reader(ShelfScreens.nextStarted(first.getActivity()));
        assertTrue(reader.layoutCore.getPageContent().contains("雨下了整整一周"));
        assertEquals(11002, DBAdapter.getInstance().queryBook(reader.getBookPath()).mBookID);
        readsOnInto(reader, "穿灰大衣的老人");
    }

    @Test
    public void storeBookPutOnTheShelfFromTheHistoryDownloadsWhenTapped() throws Exception {
        ReadHistoryModel seen = new ReadHistoryModel();
        seen.bookId = "11001";
        seen.bookName = "山路灯火";
        seen.type = 1;
        ReadHistoryManager.getInstance().addHistory(seen);
        PluginRely.addToBookShelf(11001);    // as the history's "加入书架" and the book delivery put it there
        BookshelfManager.getInstance().markDirty();

        Activity shelf = ShelfScreens.openShelfGrid();
        File first = new File(PATH.getSerializedEpubChapPathName(11001, 1));
        // A download stopped (the server gone) goes on at the next tap.
        StubServer.stop();
        ShelfScreens.tapBook(shelf, "山路灯火");
        Backend.idleUntil(() -> DownloadManager.getInstance().getDownload(first.getPath()) != null
                && !DownloadManager.getInstance().isRunning(first.getPath()));
        assertFalse(first.isFile());
        startServer();
        ShelfScreens.tapBook(shelf, "山路灯火");
        Backend.idleUntil(first::isFile);
        ShelfScreens.tapBook(shelf, "山路灯火");
        BookBrowserFragment reader = reader(ShelfScreens.nextStarted(shelf));
        assertTrue(reader.layoutCore.getPageContent().contains("天还没亮"));
        readsOnInto(reader, "第二座村子前有一座石桥");
    }

    @Test
    public void feeChapterIsCoveredByItsLockPage() throws Exception {
        File book = ReaderBooks.writeTxt("fee.txt", 3, 40);
        BookItem item = new BookItem(book.getPath());
        item.mBookID = 11003;
        item.mType = 1;
        DBAdapter.getInstance().insertBook(item);
        BookBrowserFragment reader = ReaderBooks.open(book.getPath(), null);
        reader.gotoChapter(1);
        Backend.idleUntil(() -> reader.unlockOrderView != null && reader.unlockOrderView.isShown());
        View page = reader.getView();
        page.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 900, 1600);
        assertEquals(1600, reader.unlockOrderView.getHeight());
        assertFalse(reader.nextPage());
        assertEquals(1, reader.layoutCore.getChapIndexCur());
    }
}
