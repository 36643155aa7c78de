/*
 * Checks the rules the fee flows rest on, using FeeReader's book 11003. The tests follow several
 * paths: the order answer with and without a user, the membership button's wait for login, the
 * chapter download gate of ChapterOrderManager, the cache key, the DRM dialog's three buttons, and
 * an ad wall installed by swapping the ad module in ProxyFactory's static map. The static state
 * that tests change, such as the Account flag, AccountHelper's callback and the proxy map, is put
 * back in finally blocks or by FeeReader's teardown, so other tests start clean.
 */
package fee5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.presenter.BookBrowserPresenter;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import java.util.Map;
import stubserver.OrderApi;
import testing.Backend;
import testing.ReaderBooks;

/**
 * The rules the fee jobs rest on: the order answer's codes (50000 signs in, any other leaves the
 * chapter locked), the order cache's key (book id and chapter index + 1), an ad wall's reward
 * (the order is asked for anew; no reward keeps it), and the DRM dialog's buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeeRulesTest extends FeeReader {

    /**
     * The label carries a price of 50 and a balance of 0, so it only matches while no balance is
     * shown; tests that recharge build their own label.
     */
    private void buy() {
        ReaderBooks.findText(fragment.unlockOrderView, RuntimeEnvironment.getApplication().getString(R.string.unlock_order_buy,
                "购买本章", "50阅币", "0阅币")).performClick();
    }

    @Test
    public void orderAnswersOtherThanBoughtLeaveTheChapterLocked() throws Exception {
        lockAt(1);
        buy();                                                                       // no user: 50000
        // Polls until an activity start is queued; the assertion message below shows the class
        // name if it is not the login page.
        Backend.idleUntil(() -> shadowOf(fragment.getActivity()).peekNextStartedActivity() != null);
        Intent login = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertTrue(login.getComponent().getClassName(), login.getComponent().getClassName().contains("Login"));
        // Sending the user to log in leaves the lock in place.
        assertTrue(fragment.unlockOrderView.isShown());

        assertEquals(0, Backend.signIn("u1002", "reader-1002"));
        // The cached order was fetched with no user, so the chapter is reloaded before buying as
        // this one.
        fragment.reloadChapter(1);                                                   // asked anew, for this user
        buy();                                                                       // no balance: 40050
        // Nothing is meant to change here, so a fixed settle replaces waiting on a condition.
        settle();
        assertTrue(fragment.unlockOrderView.isShown());
        // The refused order stays cached under index 1's key, and the reader stays on index 1.
        assertNotNull(BookBrowserPresenter.orderCache.get(BOOK_ID + "2"));
        assertEquals(1, fragment.layoutCore.getChapIndexCur());
    }

    @Test
    public void membershipUnlockWaitsForTheAccountThenOpensTheOffer() throws Exception {
        lockAt(1);
        String vip = RuntimeEnvironment.getApplication().getString(R.string.unlock_order_vip);
        // Clearing loginSuccess makes the account look signed out; finally sets it back so later
        // code sees a signed-in account.
        ReflectionHelpers.setField(Account.getInstance(), "loginSuccess", false);      // the account is not in
        try {
            ReaderBooks.findText(fragment.unlockOrderView, vip).performClick();
            Intent login = shadowOf(fragment.getActivity()).getNextStartedActivity();
            assertTrue(String.valueOf(login), login.getComponent().getClassName().contains("Login"));
            // The offer has not been opened yet, so no reload is pending.
            assertFalse(fragment.pendingRefreshFlag);
        } finally {
            ReflectionHelpers.setField(Account.getInstance(), "loginSuccess", true);
        }
        // The membership tap left its follow-up in AccountHelper's static callback; it is cleared
        // before running so it cannot fire again in a later test, and running it acts as a
        // finished login.
        Runnable afterLogin = ReflectionHelpers.getStaticField(AccountHelper.class, "loginSuccessCallback");
        ReflectionHelpers.setStaticField(AccountHelper.class, "loginSuccessCallback", null);
        afterLogin.run();                                                            // signed in: the offer
        Intent offer = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // The offer's extras carry the VIP order path.
        assertTrue(String.valueOf(offer.getExtras()), String.valueOf(offer.getExtras()).contains("/zyapi/vip/order"));
        assertTrue(fragment.pendingRefreshFlag);                                     // read anew on return
        assertTrue(fragment.unlockOrderView.isShown());
    }

    /**
     * Orders a chapter by its 1-based chapter id through ChapterOrderManager and blocks in
     * Backend.await until the callback reports success or failure; download(1) is the free
     * chapter.
     */
    private boolean download(int chapterId) throws Exception {
        java.util.concurrent.atomic.AtomicReference<Boolean> result = new java.util.concurrent.atomic.AtomicReference<>();
        com.vellelor.cata.zyts.readorder.ChapterOrderManager.getInstance().orderChapter(BOOK_ID, chapterId,
                (o, success, data) -> result.set(success), false, true, true);
        return Backend.await(result);
    }

    @Test
    public void feeChapterTextIsGivenOnlyOnceBought() throws Exception {
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        // 50 is exactly one chapter's price, and it is the balance shown in the buy label below.
        OrderApi.recharge("u1001", 50);
        assertTrue(download(1));                                                     // free
        assertFalse(download(2));                                                    // not bought: refused
        lockAt(1);
        ReaderBooks.findText(fragment.unlockOrderView, RuntimeEnvironment.getApplication().getString(R.string.unlock_order_buy,
                "购买本章", "50阅币", "50阅币")).performClick();
        Backend.idleUntil(() -> !fragment.unlockOrderView.isShown());
        // After the purchase chapter 2 downloads, but chapter 3 is still refused.
        assertTrue(download(2));
        assertFalse(download(3));
    }

    @Test
    public void orderIsKeyedByBookIdAndChapterIndexPlusOne() throws Exception {
        // Settling first lets the opening's own requests finish, so they cannot overwrite the
        // planted entry.
        settle();
        // A bare order with only an order id is enough: the lock page follows whatever is cached
        // under the chapter's key.
        ReadOrder order = new ReadOrder();
        order.lockInfo = new LockInfo();
        order.lockInfo.orderId = "local";
        BookBrowserPresenter.orderCache.put(BOOK_ID + "1", order);                   // chapter index 0
        fragment.gotoChapter(0);
        // Index 0 is free, yet it shows a lock because its key, BOOK_ID + "1", holds an order.
        assertTrue(fragment.unlockOrderView.isShown());
        BookBrowserPresenter.orderCache.remove(BOOK_ID + "1");
        // BOOK_ID + "0" is not the key for index 0, so after the reload no lock shows.
        BookBrowserPresenter.orderCache.put(BOOK_ID + "0", order);                   // not index 0's key
        fragment.reloadChapter(0);
        assertFalse(fragment.unlockOrderView.isShown());
    }

    /**
     * Sends the same 412 message with the chosen DRM status and returns the dialog it raises.
     */
    private AlertDialog drmDialog(int status) {
        Message msg = Message.obtain();
        msg.what = 412;
        msg.arg1 = BOOK_ID;
        msg.arg2 = 2;
        Bundle data = new Bundle();
        data.putString("KEY_TOKEN_INVALID_MSG", "本章需购买后阅读");
        data.putInt("KEY_DRM_STATUS", status);
        msg.setData(data);
        APP.sendMessage(msg);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void drmDialogButtonsReadOnBuyOrLeave() throws Exception {
        // Status 0 offers reading on: no reload is set and the reader stays open.
        AlertDialog dialog = drmDialog(0);                                           // no VIP offer: read on
        assertEquals("直接阅读", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(fragment.pendingRefreshFlag);
        assertFalse(fragment.getActivity().isFinishing());

        // Buying marks the fee dialog shown and the chapter loading, and the reader stays open.
        drmDialog(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();    // buy: the book's detail
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.feeDialogShown);
        assertTrue(fragment.chapterLoadingFlag);
        assertFalse(fragment.getActivity().isFinishing());

        // Under status 3 the negative button closes the reader.
        drmDialog(3).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();    // cancel: the reader closes
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.getActivity().isFinishing());
    }

    /** An ad module whose ad walls show, each visit giving rewards. */
    public static class WallAdProxy extends AdProxy {
        /**
         * The reward count put in every reply that is not the show query; tests set it between
         * taps.
         */
        int rewards;

        @Override
        public Bundle transact(Bundle request, Callback callback) {
            Bundle reply = new Bundle();
            // The show query is answered that the wall shows; any other command gets a reply that
            // names the reward-count key and holds rewards under it.
            if ("COMMAND_AD_WALL_JUDGE_SHOW".equals(request.getString("transact_command"))) {
                reply.putBoolean("COMMAND_AD_WALL_IS_SHOW", true);
            } else {
                reply.putString("listen_ad_wall_gain_ad_wall_reward_command_2", "listen_ad_wall_gain_ad_wall_reward_command_reward_count");
                reply.putInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", rewards);
            }
            // The reply goes to the callback at once when there is one, and is also returned.
            if (callback != null) {
                callback.onReply(reply);
            }
            return reply;
        }
    }

    @Test
    public void adWallRewardAsksForTheOrderAgainAndNoRewardKeepsIt() throws Exception {
        // PROXIES is ProxyFactory's static map; with WallAdProxy under AdProxy.class, lookups of
        // the ad module get it until finally removes it.
        Map<Class<?>, Proxy> proxies = ReflectionHelpers.getStaticField(ProxyFactory.class, "PROXIES");
        WallAdProxy wall = new WallAdProxy();
        proxies.put(AdProxy.class, wall);
        try {
            String key = BOOK_ID + "2";
            ReadOrder first = lockAt(1);
            // One reward makes the reader drop the cached order and ask for it again, so the wait
            // below looks for a different object under the key.
            wall.rewards = 1;
            ReaderBooks.findText(fragment.unlockOrderView, RuntimeEnvironment.getApplication().getString(R.string.unlock_order_video, 1))
                    .performClick();
            Backend.idleUntil(() -> BookBrowserPresenter.orderCache.get(key) != null
                    && BookBrowserPresenter.orderCache.get(key) != first              // dropped, asked anew
                    && fragment.unlockOrderView.isShown());                          // the server still wants it bought
            ReadOrder second = BookBrowserPresenter.orderCache.get(key);

            // With no reward, a further tap changes nothing: the same order object stays both in
            // the cache and on the lock view, which the identity checks below compare.
            wall.rewards = 0;
            ReaderBooks.findText(fragment.unlockOrderView, RuntimeEnvironment.getApplication().getString(R.string.unlock_order_gold, 30, 0))
                    .performClick();
            settle();
            assertTrue(BookBrowserPresenter.orderCache.get(key) == second);
            assertTrue(fragment.unlockOrderView.getOrder() == second);
        } finally {
            proxies.remove(AdProxy.class);
        }
    }
}
