package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.ReadJumpHelper;
import com.torbedor.iReader.read.util.ReadNoteStat;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.CustomMessageDispatcher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.NetworkUtil;
import app.presenter.BookBrowserPresenter;
import app.reader.ReadMoreMenu;
import com.torbedor.iReader.ui.window.ListenerMenuBar;

import java.util.ArrayList;

/**
 * 阅读页菜单的点击事件回调
 * 例如  返回/更多等按钮
 */
class BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener implements ListenerMenuBar {
    final BookBrowserFragment$ShowMenuTask this$1;

    BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener(BookBrowserFragment$ShowMenuTask menuTask) {
        this$1 = menuTask;
    }

    @Override
    public void onMenuBar(int windowId, int viewId, int toux_x, int toux_y) {

        // Unknown view ids fall to default and do nothing.
        switch (viewId) {
            case 1:
                BEvent.event("bkmu01");
                this$1.owner.trackReturnButton("阅读页菜单", "返回");
                this$1.owner.mControl.dissmiss(windowId);
                SystemBarUtil.closeNavigationBar(this$1.owner.getActivity());
                // The menu is dismissed and the navigation bar closed first. The runnable then
                // runs 150 ms later on the fragment's handler.
                this$1.owner.getHandler().postDelayed(
                        new BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$EngineInitRunnable(this), 150L);
                break;
            case 3:
                // On an HTML fee page no bookmark is added. The early return also skips the event,
                // the feature task and closing the navigation bar.
                if (this$1.owner.layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(R.string.book_pre_read_book_mark);
                    return;
                }
                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);

                // A true result from onTapText with null and zero coordinates counts as failure;
                // only when it is false and onLongPressText returns true is the highlighter
                // resynced and the page redrawn.
                if (this$1.owner.mBook.onTapText(null, 0.0F, 0.0F)) {
                    APP.showToast(this$1.owner.getResources().getString(R.string.toast_read_add_mark_fail));

                } else if (this$1.owner.mBook.onLongPressText(null, 0.0F, 0.0F)) {
                    if (this$1.owner.highLighter != null) {
                        this$1.owner.highLighter.setBookMarks(this$1.owner.mBook.getBookMarks());
                    }

                    // The page is redrawn unless effect mode is 3 on a single page.
                    if(this$1.owner.layoutCore.getcurrentEffectMode() != 3 || this$1.owner.layoutCore.isTwoPage()) {
                        this$1.owner.layoutCore.onRefreshPage(false);
                    }
                } else {
                    APP.showToast(this$1.owner.getResources().getString(R.string.toast_read_add_mark_fail));
                }
                SystemBarUtil.closeNavigationBar(this$1.owner.getActivity());
                break;
            case 2:
                BEvent.event("bkmu02");
                this$1.owner.showBookMarks();
                break;

            case 16:
                // Removing a mark reports the same event id and feature task as adding one.
                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);
                ArrayList<BookMark> bookMarks = new ArrayList<BookMark>();
                // Only marks whose position falls on the current page are removed.
                for (BookMark bookMark : this$1.owner.highLighter.getBookMarks()) {
                    if (this$1.owner.layoutCore.isPositionInCurPage(bookMark.mPositon)) {
                        bookMarks.add(bookMark);
                    }
                }

                // When no mark is on this page, nothing is removed or redrawn, but the navigation
                // bar is still closed.
                if (bookMarks.size() > 0) {
                    // On success the same marks are removed from the highlighter's list and
                    // uploaded. On failure the highlighter's list is rebuilt from the book, so
                    // both hold the same marks either way.
                    if (this$1.owner.mBook.removeBookMarks(bookMarks)) {
                        this$1.owner.highLighter.getBookMarks().removeAll(bookMarks);
                        this$1.owner.uploadBookMarks(bookMarks);
                    } else {
                        this$1.owner.highLighter.setBookMarks(this$1.owner.mBook.getBookMarks());
                    }
                    if(this$1.owner.layoutCore.getcurrentEffectMode() != 3 || this$1.owner.layoutCore.isTwoPage()) {
                        this$1.owner.layoutCore.onRefreshPage(false);
                    }
                }
                SystemBarUtil.closeNavigationBar(this$1.owner.getActivity());
                break;
            case 23:
                this$1.owner.mControl.dissmiss(windowId);
                ((BookBrowserPresenter) this$1.owner.mPresenter).openReadSetting();
                break;
            case 6:
                this$1.owner.mControl.dissmiss(windowId);
                ((BookBrowserPresenter) this$1.owner.mPresenter).openCatalog();
                break;

            case 38:
                this$1.owner.mControl.dissmiss(windowId);
                this$1.owner.openPrinciple();
                break;

            case 39:
                this$1.owner.mControl.dissmiss(windowId);
                if (this$1.owner.audioBean != null) {
                    this$1.owner.openClubDetail(this$1.owner.audioBean);
                }
                break;
            case 9:
                SensorsTracker.trackPageItem("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页",  "听书", null);
                // When dismissPopups(false) returns true the window is dismissed through the
                // control. Otherwise the menu bar is closed without animation.
                if (this$1.owner.dismissPopups(false)) {
                    this$1.owner.mControl.dissmiss(windowId);
                } else {
                    this$1.owner.mReadMenuBar.closeWithoutAnimation();
                }

                // The flag is saved before startTts, whether or not listening starts.
                SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
                // The reading statistic is sent only when startTts returns true. Any Throwable
                // from it, including from tryUnlockGift, is swallowed so listening still starts.
                if (this$1.owner.startTts()) {
                    try {
                        ReadNoteStat.clickReadingPrivilege(this$1.owner.getBookIdString(), "tts", TtsGiftManager.getInstance().tryUnlockGift());
                    } catch (Throwable e) {
                        // 忽略统计异常
                    }
                }
                break;
            case 18:
                this$1.owner.mControl.dissmiss(windowId);
                // A book already on the shelf only gets the flag and a toast. The tracking calls
                // and the push lead dialog run only on the other path.
                if (this$1.owner.isAddedToShelf()) {
                    this$1.owner.addedToBookShelf = true;
                    ChapterRecBookManager.getInstance().fixAddShelf(this$1.owner.getBookIdInt(),true);
                    APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                } else {
                    this$1.owner.showPushLeadDialog();
                    // The book is subscribed only when it is available and of the special type.
                    if (this$1.owner.hasValidBook() && this$1.owner.isSerializedBook()) {
                        PluginRely.subscribeBook(this$1.owner.getBookIdInt());
                    }
                    this$1.owner.addedToBookShelf = true;
                    this$1.owner.sendClickTrack("负一屏", "加入书架");
                    ChapterRecBookManager.getInstance().fixAddShelf(this$1.owner.getBookIdInt(),true);
                    SensorsTracker.trackOperationWhileReading(this$1.owner.getBookIdString(), "book",
                            "顶部菜单操作", "加入书架");
                    SensorsTracker.trackJoinBookshelf(this$1.owner.getBookIdString(), true,  "阅读页菜单");
                    ReadNoteStat.clickReadingSimple(this$1.owner.getBookIdString(), "add_bookcase");
                }
                break;
            case 17:
                SensorsTracker.trackOperationWhileReading(this$1.owner.getBookIdString(), "book",
                        "顶部...菜单操作", "书籍详情");
                Bundle bundle = new Bundle();
                bundle.putString("bookid", this$1.owner.getBookIdString());
                bundle.putString("previous_page", "阅读页菜单");
                bundle.putBoolean("argument_is_from_read_page", true);
                bundle.putBoolean("argument_is_add_shelf_from_page", this$1.owner.isAddedToShelf());
                DynPluginLauncher.startPluginFragment(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
                break;

            case 10:
                BEvent.event("check_issues");
                this$1.owner.dismissWindow(windowId);
                break;

            case 12:
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                map.put("bid", String.valueOf(this$1.owner.mBook.getBookItem().mBookID));
                // The chapter is sent one-based: index 0 gives "1".
                map.put("cid", String.valueOf(this$1.owner.layoutCore.getChapIndexCur() + 1));
                map.put("type", "book");
                BEvent.event("bkReward", map);
                // The URL is URL_BOOK_REWARD followed by the book ID and fixed query parameters.
                String url = URL.URL_BOOK_REWARD + this$1.owner.mBook.getBookItem().mBookID + "&pk=client_reReward&type=book";
                EntranceNavigator.openUrl(this$1.owner.getActivity(), url, false, false);
                break;

            case 11:
                SystemBarUtil.closeNavigationBar(this$1.owner.getActivity());
                break;
            case 4:
                this$1.owner.showSearchWindow();
                this$1.owner.sendClickTrack("负一屏", "更多");
                ReadNoteStat.clickReadingInteract("19-202-300-401-502-e", this$1.owner.getBookIdString(), "reading_interact");
                int headerHeight = Util.dipToPixel(APP.getAppContext(), 136);
                ReadMoreMenu readMoreMenu = new ReadMoreMenu(this$1.owner.mBook.getBookItem());
                boolean unlockGiftOpen = this$1.owner.canShowGiftGuide();
                boolean showMoreRewardDot = false;
                if (unlockGiftOpen && this$1.owner.giftRewardsManager != null) {
                    // The red dot shows only while the MORE_REWARDS guide is unshown. Case 41
                    // marks it shown, so the dot disappears after the reward entry is opened once.
                    if (!this$1.owner.giftRewardsManager.isGuideShown(GiftRewardsManager.GuideScene.MORE_REWARDS)) {
                        showMoreRewardDot = true;
                    } else {
                        LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                    }
                }
                // The update-notify entry is offered only for a non-fine book with mBookOverStatus
                // 0 and a nonzero book ID.
                readMoreMenu.show(this$1.owner.getActivity(), this$1.owner.mControl, this, this$1.owner.mBook != null && !this$1.owner.mBook.isFineBook() && this$1.owner.mBook.getBookItem().mBookOverStatus == 0 && this$1.owner.mBook.getBookItem().mBookID != 0, this$1.owner.updateNotifyOpened, true, true, toux_y, headerHeight, null, true, false, showMoreRewardDot);
                readMoreMenu.setOnShareListener(new BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$ShareSensorsListener(this));
                SensorsTracker.trackOperationWhileReading(this$1.owner.getBookIdString()
                        , "book", "顶部菜单操作", "...菜单");
                break;

            case 40:
                this$1.owner.mControl.dissmiss(windowId);
                this$1.owner.getHandler().postDelayed(
                        new BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$ReviewRunnable(this), 200L);
                break;

            case 24:
                this$1.owner.mControl.dissmiss(windowId);
                this$1.owner.sendClickTrack("负一屏", "下载");
                SensorsTracker.trackOperationWhileReading(this$1.owner.getBookIdString(), "book", "顶部菜单操作", "下载");
                this$1.owner.downloadChapters2();
                break;

            case 25:
                Intent intent = new Intent(this$1.owner.getActivity(), ActivityTestJie.class);
                this$1.owner.startActivity(intent);
                break;
            case 15:
                // The switch is saved before ideas are requested, and the refresh is scheduled
                // after that.
                SPHelper.getInstance().setIdeaSwitch(true);
                this$1.owner.ideaManager.fetchChapterIdeas(this$1.owner.layoutCore.getChapIndexCur() + 1, this$1.owner.browserHelper);
                this$1.owner.scheduleRefresh();
                SensorsTracker.trackOperationWhileReading(this$1.owner.getBookIdString(), "book", "顶部...菜单操作", "显示想法");
                ReadNoteStat.clickReadingSimple(this$1.owner.getBookIdString(), "show_idea");
                break;

            case 14:
                // Hiding ideas requests nothing; it only saves the switch and schedules a refresh.
                SPHelper.getInstance().setIdeaSwitch(false);
                this$1.owner.scheduleRefresh();
                SensorsTracker.trackOperationWhileReading(this$1.owner.getBookIdString(), "book", "顶部...菜单操作", "隐藏想法");
                ReadNoteStat.clickReadingSimple(this$1.owner.getBookIdString(), "hide_idea");
                break;

            case 8:
                // The per-book counter key is "circle_recent_count" plus the book ID. It is reset
                // only for a positive ID, and the forum opens either way.
                if (this$1.owner.mBook != null && this$1.owner.mBook.getBookItem() != null && this$1.owner.mBook.getBookItem().mBookID > 0) {
                    SPHelper.getInstance().setInt("circle_recent_count" + this$1.owner.mBook.getBookItem().mBookID, 0);
                }
                this$1.owner.openBbsFromMenu();
                break;

            case 21:
                // A user who is not logged in is sent to login and the toggle does not run; the
                // entry must be tapped again afterwards.
                if (!PluginRely.isLoginSuccess()) {
                    //没有登录
                    PluginRely.login(this$1.owner.getActivity());
                    return;
                }
                // When notifications are enabled, or updates are already turned on, the toggle
                // runs directly, so turning updates off never asks for permission.
                if (CustomMessageDispatcher.isNotificationEnabled() || this$1.owner.updateNotifyOpened) {
                    this$1.owner.toggleUpdateNotify();
                } else {
                    this$1.owner.showPushPermissionDialog();
                }
                break;

            case 22:
                this$1.owner.skipReadTip();
                break;
            case 41:
                // Without network the guide is not marked as shown and nothing opens.
                if (NetworkUtil.isNetInvalid()) {
                    APP.showToast(R.string.no_net_tip);
                    return;
                }
                // Opening the reward page completes the MORE_REWARDS guide, which hides the dot
                // set up in case 4.
                if (this$1.owner.canShowGiftGuide() && this$1.owner.giftRewardsManager != null) {
                    if (this$1.owner.giftRewardsManager.isGuideShown(GiftRewardsManager.GuideScene.MORE_REWARDS)) {
                        LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                    } else {
                        LOG.D("GiftRewardsManager", "完成顶部菜单-->更多按钮-->打赏红点引导");
                        //更多 入口引导完成
                        this$1.owner.giftRewardsManager.setGuideShown(GiftRewardsManager.GuideScene.MORE_REWARDS, true);
                    }
                }
                ReadJumpHelper.Companion.sendClickReadContent(this$1.owner.getBookIdString(), this$1.owner.getBookName(), String.valueOf(this$1.owner.getCurrentChapterId()), this$1.owner.getCurrentChapterName(), "更多操作", "打赏");
                this$1.owner.openCurrentUrlWithParams();
                break;
            default:
                break;
        }
    }
}
