package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callbacks.ShowCheck;
import com.vellelor.cata.zyts.loader.ShelfLoader;
import com.vellelor.cata.zyts.presenter.BookShelfPresenter;
import com.vellelor.cata.zyts.shelfsign.SignStateListener;
import com.vellelor.cata.zyts.feature.FeatureSwitch;
import com.vellelor.cata.zyts.readorder.ChapterOrderManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountChangeAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.ShelfCoverManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfReporter;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold.task.BookBrowserTiming;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.TimingProgressForwarder;
import com.torbedor.iReader.task.read.ReadTaskProgressNotifier;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayerCallbackBase;
import java.util.ArrayList;
import java.util.Map;

/**
 * 书架页 Fragment
 */
        public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignStateListener, ShowCheck {
    private  ShelfLoader pendingLoader;

    /** 刷新控件 */
    private SmartRefreshLayout refreshLayout;
    private FolderViewPager mViewPager2;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private View headerView;
    private View slideBarLayer;
    // 打开书的view
    private OpenBookView mAnimImg;
    private BaseShelfTitleBar titleBar;
    private AdapterRecyclerList mRecyclerListAdapter;
    private String currentClass;
    /** 广告控件 */
    IAdView adView;
    private TextView emptyHintView;
    private LinearLayout mTopLevels;
    LinearLayout bottomBar3;
    private LinearLayout mTopLel2;
    EditShelfBottomLayout editBottomLayout;
    private BookShelfFrameLayout frameLayout2;
    private boolean isAnimating2 = false;
    boolean dataChanged = false;
    ArrayList<MenuItem> menuItems = null;
    private boolean isClassShow2 = false;
    private int counterB = 0;
    private AccountChangeAdapter accountListener = null;

    @Override
    public void onResume() {
        mPageType = "书架";
        mPage = "书架";
        mResumeTime = System.currentTimeMillis();

        showSyncDialog();
        super.onResume();
        syncShelfState();
        // The refresh indicator is closed only when no shelf sync is running, so an ongoing sync
        // keeps it shown.
        if (!ShelfManager.getInstance().isSyncing() && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
        DBAdapter.getInstance().open();
        loadBannerAd();
        LOG.time("changeCursor");
        refreshShelf();
        LOG.time("changeCursor2");

        // The category list is reloaded only while the folder layer is visible.
        if (frameLayout2 != null
                && frameLayout2.getVisibility() == View.VISIBLE) {
            loadBooksInCategory(currentClass,true);
        }


        // Per-visit flags and the counter start fresh on every resume.
        isAnimating2 = false;
        dataChanged = false;
        updateBookCityWindow();
        counterB = 0;
        // pendingLoader may be null; it is resumed only when one was set.
        if (pendingLoader != null) pendingLoader.resume();

        ChapterOrderManager.getInstance().setEnabled(false);

        ShelfReporter.report(getActivity());

        if (titleBar != null) {
            if (titleBar.getVisibility() != View.VISIBLE) titleBar.setVisibility(View.VISIBLE);
        }

        ShelfCoverManager.getInstance().refresh();
        loadFetcherData();

        refreshFloatAd();
        Map<String, String> extra = new ArrayMap<>();
        extra.put("page_type", "bookshelf");
        extra.put("page_name", "书架页");
        extra.put("cli_res_type", "show");
        BEvent.showEvent(extra, true, null);
        // Resume is forwarded to the banner ad and to the list's header and footer ads.
        if (adView != null) {
            AdUtil.setLifecycle(adView, "lifecycle_on_resume");
        }
        if (mRecyclerListAdapter != null) {
            AdUtil.setLifecycle(mRecyclerListAdapter.getHeaderAd(), "lifecycle_on_resume");
            AdUtil.setLifecycle(mRecyclerListAdapter.getFooterAd(), "lifecycle_on_resume");
        }

        showLoginGuide();

        refreshShelfHeader();


        showFloatingTip();

        refreshGuideViews();
        showSubscribeGuide();
        if (isPopupShowing()) {
            APP.sendEmptyMessage(102002);
        }
        // Runs two seconds after resume and re-checks mIsOnResume at that moment, so the
        // permission request is skipped if the page was left in between.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsOnResume) {
                    requestPhoneStatePermission();
                }
            }
        }, 2000L);
        // FeatureSwitch is refreshed only once an instance exists.
        if (null != FeatureSwitch.instance){
            FeatureSwitch.refresh();
        }
        //登录状态监听
        accountListener = new AccountChangeAdapter() {
            @Override
            public boolean onAfterAccountChange(String orgPhone, String userPhone) {
                LOG.I("bookshelf_recommend_guide","账号切换");
                releaseDragHelper();
                // The account callback posts the check rather than running it inline, and runs it
                // only if the fragment is still resumed when the post executes.
                getHandler().post(() -> {
                    if (BookShelfFragment.this.isResumed()) {
                        checkRecommendGuide();
                    }
                });
                return false;
            }
        };
        Account.getInstance().addChangeCallback(accountListener);
        checkRecommendGuide();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        reportLeavePage();
        // Clears the open-book animation and hides its view so it is not left showing when the
        // page returns.
        if (mAnimImg != null) {
            mAnimImg.clearAnimation();
            mAnimImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onThemeChanged(boolean isDarkMode) {
        super.onThemeChanged(isDarkMode);
        // The layer background is reapplied only when both views are present.
        if (slideBarLayer != null && bottomBar3 != null) {
            slideBarLayer.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer));
        }
        bottomBar3  = null;
        refreshDecoration();
    }

    private void onShelfScrolled(float dy) {
    }

    private void onEditModeChanged(boolean isEdit) {
    }

    private void updateShelfLayout() {
    }

    private void hideRecommendView() {
    }

    private void showRecommendBanner() {
    }

    public void notifyShelfChanged() {
    }

    public void setRecommendVisible(boolean visible) {
    }

    @Override
    public boolean showUpdateOnlyForce() {
        return false;
    }

    interface ShelfCallback {
        void onCancel2();

        void onDone();
    }

    /**
     * Bridges player events to read-duration stats, gold timing and the read task, and refreshes
     * the matching shelf item.
     */
    private class ListenPlayerCallback extends PlayerCallbackBase {
        BookBrowserTiming goldTask;
        ReadDuration mReadDurationTask = ReadDuration.create();

        public ListenPlayerCallback() {
        }

        /**
         * Only switches the duration task to background; the chapter argument is not read.
         */
        private void stopReadDuration(ChapterBean chapterBean) {
            mReadDurationTask.onForegroundChanged(false);
        }

        @Override
        public void cancel(int bookId, int chapterId) {
            super.cancel(bookId, chapterId);
            refreshShelfUi(bookId, false);
        }

        public void pauseReading() {
            ReadTaskProgressNotifier.getInstance().pauseReadTask();
        }

        public void startReadDurationStat(ChapterBean chapterBean) {
            int bookId = chapterBean.mBookId;
            // A book id of 0 is reported as an empty string rather than "0", e.g. 0 -> "" and 1234
            // -> "1234".
            String sBookId = bookId == 0 ? "" : String.valueOf(bookId);
            String sChapterId = String.valueOf(chapterBean.mChapterId);
            String readType = chapterBean.mType == 27 ? "club" : "listen";
            // Playback counts as "local" when a file exists at mFilePath, otherwise "online".
            String playType = FILE.isExist(chapterBean.mFilePath) ? "local" : "online";
            mReadDurationTask.setReadType(readType).setBookId(sBookId).setBookType("abk").setPlayInfo(playType, sChapterId);
            mReadDurationTask.start();
        }

        /**
         * One BookBrowserTiming is created lazily and reused. Its progress listener is replaced on
         * every start.
         */
        public void startGoldTask(int bookId) {
            if (goldTask == null) {
                goldTask = BookBrowserTiming.getInstance("2");
            }
            goldTask.setProgressListener(new TimingProgressForwarder());
            goldTask.setPaused(true);
            goldTask.setTimingType(bookId);
            goldTask.startTiming();
        }

        public void startReadTask2() {
            ReadTaskProgressNotifier.getInstance().setReadTaskReadDuration(mReadDurationTask);
            ReadTaskProgressNotifier.getInstance().startReadTask();
        }

        @Override
        public void onMediaError(int bookId, int chapterId, Exception e) {
            super.onMediaError(bookId, chapterId, e);
            refreshShelfUi(bookId, false);
        }

        @Override
        public void onPlayerStateChanged(ChapterBean chapterBean, String albumName, int state) {
            super.onPlayerStateChanged(chapterBean, albumName, state);
            if (chapterBean == null) {
                return;
            }
            // Only states 3, 0 and 4 change the timers. Any other state falls through to the shelf
            // refresh below.
            switch (state) {
                case 3:
                    // The order matters: the duration task is configured and started before
                    // startReadTask2 hands that same instance to the read-task notifier.
                    startReadDurationStat(chapterBean);
                    startGoldTask(chapterBean.mBookId);
                    startReadTask2();
                    break;
                case 0:
                    // Stops gold timing, clears the pushed gold task, then stops the duration and
                    // pauses the read task. The last three run even when no gold task was ever
                    // created.
                    if (goldTask != null) {
                        goldTask.stop();
                    }
                    GoldHelper.getInstance().pushTask(null);
                    stopReadDuration(chapterBean);
                    pauseReading();
                    break;
                case 4:
                    // The pending gold timing is cancelled and the duration stopped only if a gold
                    // task exists; otherwise this state changes nothing here.
                    if (goldTask != null) {
                        goldTask.cancelPending();
                        stopReadDuration(chapterBean);
                    }
                    break;
                default:
                    break;
            }
            if (chapterBean == null) {
                return;
            }
            // The shelf entry is marked active only for state 3. Every other state, including
            // unhandled ones, refreshes it as inactive.
            refreshShelfUi(chapterBean.mBookId, state == 3);
        }
    }
}
