/*
 * Handles clicks on the reading page menu bar (back, bookmark, listen, add to shelf, more, reward
 * and others) by switching on the clicked view id and calling into the owning fragment through
 * menuTask.owner. No state of its own is kept; each branch reads and changes owner fields such as
 * mBook, highLighter, addedToBookShelf and giftRewardsManager. Several branches first dismiss the
 * menu window with windowId and only then open the next screen. The back and review actions run
 * later through runnables posted on the owner's handler, which receive this listener. The "more"
 * branch shows a menu that calls back into this same listener.
 */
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
    /**
     * Gives each branch its way to the fragment through menuTask.owner.
     */
    final BookBrowserFragment$ShowMenuTask menuTask;

    BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener(BookBrowserFragment$ShowMenuTask menuTask) {
        this.menuTask = menuTask;
    }

    @Override
    public void onMenuBar(int windowId, int viewId, int toux_x, int toux_y) {

        switch (viewId) {
            // Back: the window is dismissed and the navigation bar closed first.
            // EngineInitRunnable is then posted with a 150 ms delay rather than run in this click.
            case 1:
                BEvent.event("bkmu01");
                menuTask.owner.trackReturnButton("阅读页菜单", "返回");
                menuTask.owner.mControl.dissmiss(windowId);
                SystemBarUtil.closeNavigationBar(menuTask.owner.getActivity());
                menuTask.owner.getHandler().postDelayed(
                        new BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$EngineInitRunnable(this), 150L);
                break;
            case 3:
                // A paid HTML preview page takes no bookmark, and this returns before any
                // tracking, task credit or navigation bar closing.
                if (menuTask.owner.layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(R.string.book_pre_read_book_mark);
                    return;
                }
                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);

                // The order counts: if onTapText returns true the add is reported as failed and
                // onLongPressText is never tried. Only a true result from onLongPressText counts
                // as success.
                if (menuTask.owner.mBook.onTapText(null, 0.0F, 0.0F)) {
                    APP.showToast(menuTask.owner.getResources().getString(R.string.toast_read_add_mark_fail));

                } else if (menuTask.owner.mBook.onLongPressText(null, 0.0F, 0.0F)) {
                    if (menuTask.owner.highLighter != null) {
                        // Reloads the highlighter's marks from the book so the new mark is drawn.
                        menuTask.owner.highLighter.setBookMarks(menuTask.owner.mBook.getBookMarks());
                    }

                    // The page is redrawn unless effect mode is 3 in single-page layout. The same
                    // test is used in case 16.
                    if(menuTask.owner.layoutCore.getcurrentEffectMode() != 3 || menuTask.owner.layoutCore.isTwoPage()) {
                        menuTask.owner.layoutCore.onRefreshPage(false);
                    }
                } else {
                    APP.showToast(menuTask.owner.getResources().getString(R.string.toast_read_add_mark_fail));
                }
                SystemBarUtil.closeNavigationBar(menuTask.owner.getActivity());
                break;
            case 2:
                BEvent.event("bkmu02");
                menuTask.owner.showBookMarks();
                break;

            // Removes the bookmarks on the current page, sending the same event and task credit as
            // adding one. If no stored mark falls inside the page, only the navigation bar is
            // closed.
            case 16:
                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);
                ArrayList<BookMark> bookMarks = new ArrayList<BookMark>();
                for (BookMark bookMark : menuTask.owner.highLighter.getBookMarks()) {
                    if (menuTask.owner.layoutCore.isPositionInCurPage(bookMark.mPositon)) {
                        bookMarks.add(bookMark);
                    }
                }

                if (bookMarks.size() > 0) {
                    // On success the removed marks are also dropped from the highlighter list and
                    // uploaded. On failure the highlighter list is rebuilt from the book, so the
                    // two lists stay the same.
                    if (menuTask.owner.mBook.removeBookMarks(bookMarks)) {
                        menuTask.owner.highLighter.getBookMarks().removeAll(bookMarks);
                        menuTask.owner.uploadBookMarks(bookMarks);
                    } else {
                        menuTask.owner.highLighter.setBookMarks(menuTask.owner.mBook.getBookMarks());
                    }
                    if(menuTask.owner.layoutCore.getcurrentEffectMode() != 3 || menuTask.owner.layoutCore.isTwoPage()) {
                        menuTask.owner.layoutCore.onRefreshPage(false);
                    }
                }
                SystemBarUtil.closeNavigationBar(menuTask.owner.getActivity());
                break;
            case 23:
                // Dismisses the menu before asking the presenter to open reading settings.
                menuTask.owner.mControl.dissmiss(windowId);
                ((BookBrowserPresenter) menuTask.owner.mPresenter).openReadSetting();
                break;
            case 6:
                menuTask.owner.mControl.dissmiss(windowId);
                ((BookBrowserPresenter) menuTask.owner.mPresenter).openCatalog();
                break;

            case 38:
                menuTask.owner.mControl.dissmiss(windowId);
                menuTask.owner.openPrinciple();
                break;

            case 39:
                menuTask.owner.mControl.dissmiss(windowId);
                // The window is dismissed even when there is no audioBean, in which case nothing
                // opens.
                if (menuTask.owner.audioBean != null) {
                    menuTask.owner.openClubDetail(menuTask.owner.audioBean);
                }
                break;
            case 9:
                SensorsTracker.trackPageItem("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页",  "听书", null);
                // If dismissPopups(false) returns true, the window is dismissed; otherwise the
                // read menu bar is closed without animation.
                if (menuTask.owner.dismissPopups(false)) {
                    menuTask.owner.mControl.dissmiss(windowId);
                } else {
                    menuTask.owner.mReadMenuBar.closeWithoutAnimation();
                }

                SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
                // The privilege statistic is sent only when TTS started. Any Throwable from it is
                // swallowed so a statistics failure can't break the listen action.
                if (menuTask.owner.startTts()) {
                    try {
                        ReadNoteStat.clickReadingPrivilege(menuTask.owner.getBookIdString(), "tts", TtsGiftManager.getInstance().tryUnlockGift());
                    } catch (Throwable e) {
                        // 忽略统计异常
                    }
                }
                break;
            case 18:
                menuTask.owner.mControl.dissmiss(windowId);
                // Both branches set addedToBookShelf and call fixAddShelf. The already-on-shelf
                // branch only adds a success toast. The other branch also shows the push dialog,
                // subscribes valid serialized books and sends the tracking events.
                if (menuTask.owner.isAddedToShelf()) {
                    menuTask.owner.addedToBookShelf = true;
                    ChapterRecBookManager.getInstance().fixAddShelf(menuTask.owner.getBookIdInt(),true);
                    APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                } else {
                    menuTask.owner.showPushLeadDialog();
                    if (menuTask.owner.hasValidBook() && menuTask.owner.isSerializedBook()) {
                        PluginRely.subscribeBook(menuTask.owner.getBookIdInt());
                    }
                    menuTask.owner.addedToBookShelf = true;
                    menuTask.owner.sendClickTrack("负一屏", "加入书架");
                    ChapterRecBookManager.getInstance().fixAddShelf(menuTask.owner.getBookIdInt(),true);
                    SensorsTracker.trackOperationWhileReading(menuTask.owner.getBookIdString(), "book",
                            "顶部菜单操作", "加入书架");
                    SensorsTracker.trackJoinBookshelf(menuTask.owner.getBookIdString(), true,  "阅读页菜单");
                    ReadNoteStat.clickReadingSimple(menuTask.owner.getBookIdString(), "add_bookcase");
                }
                break;
            case 17:
                SensorsTracker.trackOperationWhileReading(menuTask.owner.getBookIdString(), "book",
                        "顶部...菜单操作", "书籍详情");
                // Arguments for the book detail plugin fragment, including whether the book is
                // already on the shelf. It is started with request code -1 from the current
                // activity.
                Bundle bundle = new Bundle();
                bundle.putString("bookid", menuTask.owner.getBookIdString());
                bundle.putString("previous_page", "阅读页菜单");
                bundle.putBoolean("argument_is_from_read_page", true);
                bundle.putBoolean("argument_is_add_shelf_from_page", menuTask.owner.isAddedToShelf());
                DynPluginLauncher.startPluginFragment(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
                break;

            case 10:
                BEvent.event("check_issues");
                menuTask.owner.dismissWindow(windowId);
                break;

            case 12:
                // Reward event parameters. cid is one-based: a current chapter index of 0 is sent
                // as "1".
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                map.put("bid", String.valueOf(menuTask.owner.mBook.getBookItem().mBookID));
                map.put("cid", String.valueOf(menuTask.owner.layoutCore.getChapIndexCur() + 1));
                map.put("type", "book");
                BEvent.event("bkReward", map);
                // The book ID is appended straight after URL_BOOK_REWARD, so ID 123 gives
                // URL_BOOK_REWARD + "123&pk=client_reReward&type=book".
                String url = URL.URL_BOOK_REWARD + menuTask.owner.mBook.getBookItem().mBookID + "&pk=client_reReward&type=book";
                EntranceNavigator.openUrl(menuTask.owner.getActivity(), url, false, false);
                break;

            case 11:
                SystemBarUtil.closeNavigationBar(menuTask.owner.getActivity());
                break;
            case 4:
                menuTask.owner.showSearchWindow();
                menuTask.owner.sendClickTrack("负一屏", "更多");
                ReadNoteStat.clickReadingInteract("19-202-300-401-502-e", menuTask.owner.getBookIdString(), "reading_interact");
                // 136 dp converted to pixels gives the header height for the more menu.
                int headerHeight = Util.dipToPixel(APP.getAppContext(), 136);
                ReadMoreMenu readMoreMenu = new ReadMoreMenu(menuTask.owner.mBook.getBookItem());
                boolean unlockGiftOpen = menuTask.owner.canShowGiftGuide();
                boolean showMoreRewardDot = false;
                // The reward red dot shows only when the gift guide may show, a manager exists and
                // the MORE_REWARDS guide is not yet marked shown. Case 41 sets that mark, so the
                // dot stays until the reward entry is used.
                if (unlockGiftOpen && menuTask.owner.giftRewardsManager != null) {
                    if (!menuTask.owner.giftRewardsManager.isGuideShown(GiftRewardsManager.GuideScene.MORE_REWARDS)) {
                        showMoreRewardDot = true;
                    } else {
                        LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                    }
                }
                // The fourth argument is true only for a loaded book that is not a fine book, has
                // mBookOverStatus 0 and a non-zero ID.
                readMoreMenu.show(menuTask.owner.getActivity(), menuTask.owner.mControl, this, menuTask.owner.mBook != null && !menuTask.owner.mBook.isFineBook() && menuTask.owner.mBook.getBookItem().mBookOverStatus == 0 && menuTask.owner.mBook.getBookItem().mBookID != 0, menuTask.owner.updateNotifyOpened, true, true, toux_y, headerHeight, null, true, false, showMoreRewardDot);
                // The share listener is attached after show.
                readMoreMenu.setOnShareListener(new BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$ShareSensorsListener(this));
                SensorsTracker.trackOperationWhileReading(menuTask.owner.getBookIdString()
                        , "book", "顶部菜单操作", "...菜单");
                break;

            case 40:
                // Review: the window is dismissed first and ReviewRunnable runs after 200 ms.
                menuTask.owner.mControl.dissmiss(windowId);
                menuTask.owner.getHandler().postDelayed(
                        new BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$ReviewRunnable(this), 200L);
                break;

            case 24:
                menuTask.owner.mControl.dissmiss(windowId);
                menuTask.owner.sendClickTrack("负一屏", "下载");
                SensorsTracker.trackOperationWhileReading(menuTask.owner.getBookIdString(), "book", "顶部菜单操作", "下载");
                // Tracking is sent before the chapter download starts.
                menuTask.owner.downloadChapters2();
                break;

            case 25:
                // Opens ActivityTestJie over the reading fragment.
                Intent intent = new Intent(menuTask.owner.getActivity(), ActivityTestJie.class);
                menuTask.owner.startActivity(intent);
                break;
            case 15:
                // The idea switch is saved before fetching ideas for the one-based current
                // chapter. The refresh then draws them.
                SPHelper.getInstance().setIdeaSwitch(true);
                menuTask.owner.ideaManager.fetchChapterIdeas(menuTask.owner.layoutCore.getChapIndexCur() + 1, menuTask.owner.browserHelper);
                menuTask.owner.scheduleRefresh();
                SensorsTracker.trackOperationWhileReading(menuTask.owner.getBookIdString(), "book", "顶部...菜单操作", "显示想法");
                ReadNoteStat.clickReadingSimple(menuTask.owner.getBookIdString(), "show_idea");
                break;

            case 14:
                // Turning ideas off only saves the switch and schedules a refresh; nothing is
                // fetched.
                SPHelper.getInstance().setIdeaSwitch(false);
                menuTask.owner.scheduleRefresh();
                SensorsTracker.trackOperationWhileReading(menuTask.owner.getBookIdString(), "book", "顶部...菜单操作", "隐藏想法");
                ReadNoteStat.clickReadingSimple(menuTask.owner.getBookIdString(), "hide_idea");
                break;

            case 8:
                // Clears this book's "circle_recent_count" counter, but only for a positive book
                // ID, before opening the forum.
                if (menuTask.owner.mBook != null && menuTask.owner.mBook.getBookItem() != null && menuTask.owner.mBook.getBookItem().mBookID > 0) {
                    SPHelper.getInstance().setInt("circle_recent_count" + menuTask.owner.mBook.getBookItem().mBookID, 0);
                }
                menuTask.owner.openBbsFromMenu();
                break;

            case 21:
                // A user who is not logged in is sent to login, and the toggle is not applied.
                if (!PluginRely.isLoginSuccess()) {
                    //没有登录
                    PluginRely.login(menuTask.owner.getActivity());
                    return;
                }
                // When updates are already on, the toggle runs even if system notifications are
                // off, so switching off never asks for permission. Turning on asks for permission
                // first when notifications are disabled.
                if (CustomMessageDispatcher.isNotificationEnabled() || menuTask.owner.updateNotifyOpened) {
                    menuTask.owner.toggleUpdateNotify();
                } else {
                    menuTask.owner.showPushPermissionDialog();
                }
                break;

            case 22:
                menuTask.owner.skipReadTip();
                break;
            case 41:
                // Without network this returns before the reward guide is marked or the URL
                // opened.
                if (NetworkUtil.isNetInvalid()) {
                    APP.showToast(R.string.no_net_tip);
                    return;
                }
                // Marks the MORE_REWARDS guide as done, which removes the red dot computed in case
                // 4 the next time that menu opens.
                if (menuTask.owner.canShowGiftGuide() && menuTask.owner.giftRewardsManager != null) {
                    if (menuTask.owner.giftRewardsManager.isGuideShown(GiftRewardsManager.GuideScene.MORE_REWARDS)) {
                        LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                    } else {
                        LOG.D("GiftRewardsManager", "完成顶部菜单-->更多按钮-->打赏红点引导");
                        //更多 入口引导完成
                        menuTask.owner.giftRewardsManager.setGuideShown(GiftRewardsManager.GuideScene.MORE_REWARDS, true);
                    }
                }
                // The click is reported with the current chapter's id and name before the current
                // URL is opened.
                ReadJumpHelper.Companion.sendClickReadContent(menuTask.owner.getBookIdString(), menuTask.owner.getBookName(), String.valueOf(menuTask.owner.getCurrentChapterId()), menuTask.owner.getCurrentChapterName(), "更多操作", "打赏");
                menuTask.owner.openCurrentUrlWithParams();
                break;
            default:
                break;
        }
    }
}
