package i33;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.OrderApi;
import testing.Backend;
import testing.MainScreen;
import testing.ReaderBooks;
import testing.StoreBookScreens;

/**
 * A fee chapter reached by paging a store book opened by its id (book 11003 of stubs/data/fee.json:
 * chapter 1 free, chapter 2 at 0.5 yuan): its lock page shows from its order; buying it is refused
 * while the balance is short, and once recharged the chapter bought shows.
 */
public class FeeChapterPagingTest extends StoreBookScreens {

    @Test
    public void pagingIntoAnUnboughtChapterShowsItsLockPageAndBuyingItShowsTheChapter() throws Exception {
        BookBrowserFragment reader = openRecommended("星图测绘员");
        Backend.idleUntil(() -> reader.getChapterCount() == 3);
        tapPage(reader, reader.renderView.getWidth() - 10f);    // on past chapter 1's last page
        Backend.idleUntil(() -> reader.unlockOrderView != null && reader.unlockOrderView.isShown());
        assertEquals(2, reader.getCurrentChapterId());
        tapPage(reader, reader.renderView.getWidth() - 10f);    // the lock page holds the reader
        assertEquals(2, reader.getCurrentChapterId());

        View buy = ReaderBooks.findText(reader.unlockOrderView, RuntimeEnvironment.getApplication()
                .getString(R.string.unlock_order_buy, "购买本章", "50阅币", "0阅币"));
        buy.performClick();                                                  // no balance: refused
        MainScreen.idle(1000);
        assertTrue(reader.unlockOrderView.isShown());
        assertFalse(reader.layoutCore.getPageContent().contains("按照计算"));

        OrderApi.recharge(Account.getInstance().getUserName(), 50);
        buy.performClick();
        Backend.idleUntil(() -> reader.layoutCore.getPageContent().contains("按照计算"));
        assertFalse(reader.unlockOrderView.isShown());
        assertEquals(2, reader.getCurrentChapterId());
    }
}
