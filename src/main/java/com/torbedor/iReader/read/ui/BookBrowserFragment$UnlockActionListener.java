/*
 * Handles the unlock actions for a locked chapter in the reader fragment: VIP purchase, the
 * privilege page, recharge type choice, and ad video, gold, gift and ad wall unlocks. Most
 * handlers target the fragment's current chapter index plus one and report a tracking click that
 * includes the locked state from ChapterUnlockManager. The real work is delegated to fragment
 * methods. Without a bundle, the ad wall handlers fall back to the ad video or gold unlock.
 * adWallPending, which is cleared by the ad wall callback, blocks overlapping ad video ad walls.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ChapterUnlockManager;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import app.presenter.BookBrowserPresenter;

class BookBrowserFragment$UnlockActionListener
        implements UnlockOrderListener
{

    // Set while an ad wall started from onAdWallUnlock has not replied yet
    boolean adWallPending;
    final BookBrowserFragment this$0;

    @Override
    public void unlockByVipMembership()
    {
        // Checked first, so when offline the user only gets a toast and no lookup or tracking
        // happens.
        if(NetworkUtil.isNetworkUnavailable())
        {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return;
        }
        int i = this$0.mBook.getChapterIndex() + 1;
        // The cache key is the book id followed directly by the chapter number. For example, book
        // id 123 and chapter 5 give the key "1235".
        ReadOrder readorder = BookBrowserPresenter.orderCache.get((new StringBuilder()).append(this$0.mBookId).append(i).toString());
        // Returns silently when there is no cached order, no lock info, invalid lock info or an
        // empty VIP order list. Only the first VIP order entry is used after that.
        if(readorder == null || readorder.lockInfo == null || !readorder.lockInfo.isValid() || Util.isEmpty(readorder.lockInfo.mVipOrderList))
        {
            return;
        } else
        {
            VipOrderExt vipOrderext = readorder.lockInfo.mVipOrderList.get(0);
            VipOrderRechargeBean vipOrderrechargebean = readorder.lockInfo.getCurSelectedRechargeType();
            if(vipOrderrechargebean == null)
            {
                return;
            } else
            {
                int j = ChapterUnlockManager.getInstance().isChapterLocked(i);
                SensorsTracker.trackUnlockClick("\u5185\u5BB9\u89E3\u9501\u5C0F\u4F1A\u5458", this$0.mBookId, i, j, "");
                // A logged-in user is charged right away. Otherwise the same tracking and charge
                // steps are wrapped in VipOrderRunnable and run after login, with 500 passed to
                // the login helper.
                if(PluginRely.isLoginSuccess())
                {
                    this$0.trackBuyVip(vipOrderext, vipOrderrechargebean.type);
                    this$0.chargeWithUrl(vipOrderext.cmdUrl, vipOrderrechargebean.type, vipOrderext.isContinue());
                } else
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("loginTriggerPosition", "\u5F00\u901A\u4F1A\u5458");
                    AccountHelper.runAfterLoginWithBundle(APP.getCurrActivity(), bundle, new BookBrowserFragment$UnlockActionListener$VipOrderRunnable(this, vipOrderext, vipOrderrechargebean), 500);
                }
                return;
            }
        }
    }

    @Override
    public void clickOpenVip()
    {
        int i = this$0.mBook.getChapterIndex() + 1;
        SensorsTracker.trackUnlockClick("\u8D2D\u4E70\u4F1A\u5458\u89E3\u9501", this$0.getBookIdString(), i, ChapterUnlockManager.getInstance().isChapterLocked(i), "");
        Bundle bundle = new Bundle();
        bundle.putString("bundle_page_source", "book_content_unlock");
        bundle.putString("event_source_detail", "lock_ad");
        TtsGiftManager.getInstance().openPrivilegePage(0, false, -1, bundle);
    }

    @Override
    public void selectRechargeType(boolean flag)
    {
        int i = this$0.mBook.getChapterIndex();
        ReadOrder readorder = BookBrowserPresenter.orderCache.get((new StringBuilder()).append(this$0.mBookId).append(i + 1).toString());
        if(readorder == null || readorder.lockInfo == null || readorder.lockInfo.mRechargeTypeList == null)
            return;
        // A true flag picks the first recharge type and a false flag the second. The false case
        // needs at least two entries, or get throws.
        VipOrderRechargeBean vipOrderrechargebean = readorder.lockInfo.mRechargeTypeList.get(!flag ? 1 : 0);
        // Tapping the type that is already selected changes nothing.
        if(vipOrderrechargebean.isSelected())
            return;
        // All selection statuses are reset before the chosen type is set to 1.
        readorder.lockInfo.resetRechargeTypeSelectedStatus();
        vipOrderrechargebean.setSelectedStatus(1);
    }

    @Override
    public void unlockByAdVideo(LockInfo lockinfo, int i)
    {
        if(lockinfo == null)
            return;
        int j = this$0.mBook.getChapterIndex() + 1;
        // The fragment's expiry check can end the action here. It receives the chapter and the
        // same tracking label.
        if(this$0.checkOrderExpired(j, "\u89C2\u770B\u5E7F\u544A\u89E3\u9501"))
            return;
        int k = ChapterUnlockManager.getInstance().isChapterLocked(j);
        // ECPM usage is recorded only when the locked state is 1.
        if(k == 1)
            ChapterUnlockManager.getInstance().recordEcpmUsage();
        SensorsTracker.trackUnlockClick("\u89C2\u770B\u5E7F\u544A\u89E3\u9501", this$0.getBookIdString(), j, k, "");
        String s = String.valueOf(lockinfo.unLockCountVideo);
        this$0.unlockWithVideoCount(j, lockinfo.orderId, s, k, i);
    }

    @Override
    public void onGoldUnlock(LockInfo lockinfo)
    {
        if(lockinfo == null)
            return;
        int i = this$0.mBook.getChapterIndex() + 1;
        if(this$0.checkOrderExpired(i, "\u91D1\u5E01\u89E3\u9501"))
            return;
        int j = ChapterUnlockManager.getInstance().isChapterLocked(i);
        // The unlock needs a balance at least equal to the price. For example, amount 50 with
        // goldNum 30 unlocks. Amount 20 with goldNum 30 tracks the shortfall and shows a toast
        // chosen by isCashType.
        if(lockinfo.amount >= lockinfo.goldNum)
        {
            if(j == 1)
                ChapterUnlockManager.getInstance().recordEcpmUsage();
            this$0.unlockWithGold(i, lockinfo.orderId, 20, lockinfo.goldType);
            SensorsTracker.trackUnlockClick("\u91D1\u5E01\u89E3\u9501", this$0.getBookIdString(), i, j, "");
        } else
        {
            SensorsTracker.trackUnlockClick("\u91D1\u5E01\u89E3\u9501\u4F59\u989D\u4E0D\u8DB3", this$0.getBookIdString(), i, j, "");
            if(lockinfo.isCashType())
                APP.showToast("\u73B0\u91D1\u4F59\u989D\u4E0D\u8DB3\uFF0C\u53BB\u798F\u5229\u9875\u7ACB\u5373\u8D5A\u94B1\u5427");
            else
                APP.showToast("\u91D1\u5E01\u4F59\u989D\u4E0D\u8DB3\uFF0C\u798F\u5229\u9875\u53EF\u8D5A\u53D6\u66F4\u591A\u91D1\u5E01");
        }
    }

    @Override
    public void onGiftUnlock(LockInfo lockinfo)
    {
        int i = this$0.mBook.getChapterIndex() + 1;
        // Only a non-empty order id opens the chapter. An empty one does nothing, not even
        // tracking.
        if(!TextUtils.isEmpty(lockinfo.orderId))
        {
            int j = ChapterUnlockManager.getInstance().isChapterLocked(i);
            SensorsTracker.trackUnlockClick("\u8D60\u9001\u89E3\u9501", this$0.mBookId, i, j, "");
            this$0.openChapterItem(i, lockinfo.orderId, 30);
        }
    }

    @Override
    public void onAdWallUnlock( View view, ReadOrder readorder, Bundle bundle)
    {
        // A bundle starts an ad wall. Without one, the handler falls back to the plain ad video
        // unlock with 0 as its last argument.
        if(bundle != null)
        {
            // A second request while a reply is outstanding is ignored. The flag is cleared only
            // when AdWallUnlockCallback replies.
            if(adWallPending)
                return;
            adWallPending = true;
            AdUtil.startAdWall("VIDEOUNLOCKAND_GGQ", bundle, new BookBrowserFragment$UnlockActionListener$AdWallUnlockCallback(this, view, readorder));
        } else
        if(readorder != null && readorder.lockInfo != null)
            unlockByAdVideo(readorder.lockInfo, 0);
    }

    @Override
    public void onGoldAdWallUnlock( View view, ReadOrder readorder, Bundle bundle)
    {
        // This handler has no pending guard, so every call with a bundle starts an ad wall.
        // Without a bundle it falls back to the direct gold unlock.
        if(bundle != null)
            AdUtil.startAdWall("GGQGOLDUNLOCK", bundle, new BookBrowserFragment$UnlockActionListener$GoldAdWallCallback(this, view, readorder));
        else
        if(readorder != null && readorder.lockInfo != null)
            onGoldUnlock(readorder.lockInfo);
    }

    BookBrowserFragment$UnlockActionListener(BookBrowserFragment bookbrowserfragment)
    {
        this$0 = bookbrowserfragment;
    }
}
