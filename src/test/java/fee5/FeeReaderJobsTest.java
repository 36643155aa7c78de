/*
 * Runs the reader against the stub server through FeeReader's setup, which opens book 11003 at
 * chapter index 0. It drives the fee flows through what a user would tap: lock-page buttons found
 * by their formatted label text, the DRM dialog raised by sending message 412 to APP, the VIP
 * entry in the top-right row and the idea editor reached from the menu. Results are read from
 * orderCache, the fragment's flags and the latest toast or dialog. Because stub-server replies
 * arrive asynchronously, each step either idles the main looper or polls with Backend.idleUntil.
 */
package fee5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.ui.fetcher.VipBean;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import app.presenter.BookBrowserPresenter;
import stubserver.OrderApi;
import testing.Backend;
import testing.ReaderBooks;

/**
 * The reader's fee jobs as the reader joins them: a fee chapter's lock page and its unlocks, its
 * order, the DRM dialog, the VIP-buy dialog and the idea dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeeReaderJobsTest extends FeeReader {

    @Test
    public void feeChapterShowsItsLockAndUnlocksAreRefusedWhileUnpaid() throws Exception {
        // Settling first gives the opening chapter's requests time to finish, so the missing key
        // below shows chapter index 0 was never ordered.
        settle();
        assertNull(BookBrowserPresenter.orderCache.get(BOOK_ID + "1"));              // chapter 1 is free
        assertTrue(fragment.unlockOrderView == null || !fragment.unlockOrderView.isShown());

        // Index 1 is the first fee chapter; lockAt waits for its order under the key BOOK_ID +
        // "2".
        ReadOrder order = lockAt(1);
        // The gold price of 30 and amount of 0 are what fill the gold button's label (30, 0),
        // which is tapped below.
        assertEquals(30, order.lockInfo.goldNum);
        assertEquals(0, order.lockInfo.amount);
        assertNotNull(order.mPreReadValue);                                          // its preview came

        // With no user and no coins the gold unlock is refused with a toast, and the chapter stays
        // locked.
        ReaderBooks.findText(fragment.unlockOrderView, RuntimeEnvironment.getApplication().getString(R.string.unlock_order_gold, 30, 0)).performClick();
        assertEquals("金币余额不足，福利页可赚取更多金币", ShadowToast.getTextOfLatestToast());
        // The video unlock, with nothing watched, answers with its own toast.
        ReaderBooks.findText(fragment.unlockOrderView, RuntimeEnvironment.getApplication().getString(R.string.unlock_order_video, 1)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(APP.getString(R.string.unlock_video_not_watched), ShadowToast.getTextOfLatestToast());
        // Late replies get time to arrive, so the checks below show the lock still up and the
        // reader still at index 1.
        settle();
        assertTrue(fragment.unlockOrderView.isShown());
        assertEquals(1, fragment.layoutCore.getChapIndexCur());
    }

    @Test
    public void chapterBoughtWithBalanceLeavesItsLock() throws Exception {
        // signIn returns 0 on success.
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        // A balance of 100 is what the buy label below shows as the balance.
        OrderApi.recharge("u1001", 100);
        // Index 2 is ordered, and the reader comes back through index 0 before buying index 1, so
        // the purchase happens while another fee chapter's order is also cached.
        lockAt(2);
        fragment.gotoChapter(0);
        lockAt(1);
        // The label takes three parts, the action, the price of 50 and the balance of 100, and
        // must match exactly to be found.
        ReaderBooks.findText(fragment.unlockOrderView, RuntimeEnvironment.getApplication().getString(R.string.unlock_order_buy, "购买本章", "50阅币", "100阅币"))
                .performClick();
        Backend.idleUntil(() -> !fragment.unlockOrderView.isShown());
        // A bought chapter's order is dropped from the cache.
        assertNull(BookBrowserPresenter.orderCache.get(BOOK_ID + "2"));
        assertEquals(1, fragment.layoutCore.getChapIndexCur());                      // at the chapter bought
        // Only chapter index 1 was bought, so index 2 shows its lock again.
        fragment.gotoChapter(2);                                                     // the next one is still locked
        Backend.idleUntil(() -> fragment.unlockOrderView.isShown());
    }

    @Test
    public void drmMessageShowsTheDrmDialogWhoseVipButtonOpensTheVipPage() throws Exception {
        Message msg = Message.obtain();
        // 412 is the message this reader answers with the DRM dialog; arg1 carries the book and
        // arg2 the chapter.
        msg.what = 412;
        msg.arg1 = BOOK_ID;
        msg.arg2 = 2;
        Bundle data = new Bundle();
        data.putString("KEY_TOKEN_INVALID_MSG", "本章需购买后阅读");
        // Status 1 gives the neutral button the membership text asserted below; FeeRulesTest shows
        // status 0 giving a read-on button there instead.
        data.putInt("KEY_DRM_STATUS", 1);
        msg.setData(data);
        APP.sendMessage(msg);
        // Delivers the posted message so the dialog is built before it is looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("开通会员", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.pendingRefreshFlag);                                     // back from the VIP page: read anew
        // Leaving for the VIP page does not close the reader.
        assertFalse(fragment.getActivity().isFinishing());
    }

    @Test
    public void vipEntranceOfAMemberBookAsksToBuyTheMembership() throws Exception {
        BookBrowserPresenter presenter = (BookBrowserPresenter) fragment.mPresenter;
        // Builds the top-right row first, so updateVipView has views to fill.
        ReflectionHelpers.callInstanceMethod(presenter, "getTopRightLayout");        // the top-right row
        VipBean bean = new VipBean();
        // vBuy 1 on a VIP book makes the entry lead to the buy-membership dialog rather than
        // straight into reading.
        bean.vBuy = 1;
        bean.isVipBook = true;
        presenter.updateVipView(bean);
        ReaderBooks.findText(fragment.getView(), "VIP免费读").performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ReaderBooks.findText(dialog.getWindow().getDecorView(), APP.getString(R.string.vip_buy_tip)) != null);
        // Confirming the purchase sets the reader to reload on return, just as the DRM dialog's
        // VIP button does.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.pendingRefreshFlag);
    }

    @Test
    public void menuIdeaEntryOpensTheEditorAndKeepsTheIdea() throws Exception {
        // A tap at half the render width, the page's centre, opens the read menu.
        ReflectionHelpers.callInstanceMethod(fragment, "onTap",
                ReflectionHelpers.ClassParameter.from(float.class, fragment.renderView.getWidth() / 2f));
        // Lets a second of delayed main-looper work run, so the menu is fully shown before its
        // entry is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ReaderBooks.findText(fragment.mReadMenuBar, APP.getString(R.string.read_menu_write_idea)).performClick();
        ShadowLooper.idleMainLooper();
        // Opening the editor closes the menu.
        assertFalse(fragment.isMenuShowing());
        assertTrue(fragment.mIdeaDialog.isShowing());

        // The dialog's submit listener is taken and called directly, which submits an idea without
        // typing into the editor.
        IdeaDialog.IdeaSubmitListener submit = ReflectionHelpers.getField(fragment.mIdeaDialog, "submitListener");
        submit.onSubmit("写得好", "这是第1章的第0段文字", false);
        assertFalse(fragment.hasNoSearchKeyword);
        Object store = ReflectionHelpers.getField(fragment.ideaManager, "percentStore");
        // The store is asked, through reflection, with the arguments 1, 1.0, 0.0 and false, and
        // the idea just submitted is what makes the answer 1.
        int count = ReflectionHelpers.callInstanceMethod(store, "count",
                ReflectionHelpers.ClassParameter.from(int.class, 1),
                ReflectionHelpers.ClassParameter.from(Double.class, 1.0),
                ReflectionHelpers.ClassParameter.from(Double.class, 0.0),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        assertEquals(1, count);
    }
}
