/*
 * Handles a press on the DRM dialog shown while reading, choosing a branch from the button code
 * `which`, the DRM result's `mStatus` and the fragment's `pendingDraw` flag. Every branch first
 * reports a click event with the same page fields; only `cli_res_type` differs (read, buy_vip,
 * buy, know or cancel). Code 13 either resets or reopens the book, or sends the user to the VIP
 * page. Code 11 without `pendingDraw` starts a chapter purchase or opens the book detail page. Any
 * other press stops TTS and may close the reader.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.config.VipUrlConfig;
import com.vellelor.cata.zyts.readorder.ChapterOrderManager;
import com.vellelor.cata.zyts.report.OpenBookUploader;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.ui.manager.ChapterUnlockManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.Map;

/**
 * Drm弹窗相关监听
 */
class BookBrowserFragment$DrmDialogListener implements IDefaultFooterListener {

    /**
     * The fragment whose flags and book this listener reads and changes.
     */
    final BookBrowserFragment fragment;

    /**
     * The DRM result that triggered the dialog; `mStatus`, `msgType`, `bookId` and `chapterId`
     * drive the branches and reports.
     */
    final DrmResultInfo drmInfo;

    BookBrowserFragment$DrmDialogListener(BookBrowserFragment fragment, DrmResultInfo drmInfo) {
        this.fragment = fragment;
        this.drmInfo = drmInfo;
    }
    
    @Override
    public void onEvent(int which, Object tag) {
    // 13: 右上按钮；状态 1、3 以外时直接阅读
    if (which == 13 && 1 != drmInfo.mStatus && 3 != drmInfo.mStatus) {
        //上报klog
        Map<String, String> eventInfo = new ArrayMap<String, String>();
        // Same report fields as the other branches: page is the current book and `cli_res_id` is
        // the DRM message type.
        eventInfo.put("page_type", "reading");
        eventInfo.put("page_key", fragment.getBookIdString());
        eventInfo.put("page_name", fragment.getBookName());
        eventInfo.put("cli_res_type", "read");
        eventInfo.put("cli_res_id", String.valueOf(drmInfo.msgType));
        eventInfo.put("cli_res_name", "drm弹窗");
        BEvent.clickEvent(eventInfo, true, null);

        // A serialized book is reset to a position built from (0, 0) by the native core and then
        // refreshed; a book of type 5 is reopened by the activity instead.
        if (fragment.isSerializedBook()) {
            String position = core.createPosition(0, 0, false);
            if (position != null) {
                // A null result leaves the old read position in place, but the chapter position is
                // refreshed anyway.
                fragment.mBook.setReadPosition(position);
            }

            fragment.refreshChapterPosition();
        } else if (fragment.mBook.getBookType() == 5) {
            // Reopens with the same book id and path.
            fragment.mActivity.reopenBook(fragment.mBook.getBookItem().mBookID, fragment.getBookPath());
        }
    } else if (which == 13) {
        // 状态 1、3 时跳转开通 VIP

        Map<String, String> eventInfo = new ArrayMap<String, String>();
        eventInfo.put("page_type", "reading");
        eventInfo.put("page_key", fragment.getBookIdString());
        eventInfo.put("page_name", fragment.getBookName());
        eventInfo.put("cli_res_type", "buy_vip");
        eventInfo.put("cli_res_id", String.valueOf(drmInfo.msgType));
        eventInfo.put("cli_res_name", "drm弹窗");
        BEvent.clickEvent(eventInfo, true, null);

        // Set before leaving for the VIP page. For serialized books the DRM chapter is also kept
        // in `chapterIndex`.
        fragment.pendingRefreshFlag = true;
        if (fragment.isSerializedBook()) {
            fragment.chapterIndex = drmInfo.chapterId;
        }

        String url = VipUrlConfig.VIP_URL;
        // The URL is built in three steps: the configured VIP URL, then the common parameters
        // without a signature, then `pk` and `pca` marking the reader as the source.
        url = URL.appendURLParamNoSign(url);
        url = Util.pinUrlParam(url, "pk=CLI_my_vip" + "&pca=reading");
        EntranceNavigator.openUrl(fragment.getActivity(), url, false, false);
    } else if ((which == 11) && !fragment.pendingDraw) {
        // 11: 确定按钮，购买

        // 上报klog
        Map<String, String> eventInfo = new ArrayMap<String, String>();
        eventInfo.put("page_type", "reading");
        eventInfo.put("page_key", fragment.getBookIdString());
        eventInfo.put("page_name", fragment.getBookName());
        eventInfo.put("cli_res_type", "buy");
        eventInfo.put("cli_res_id", String.valueOf(drmInfo.msgType));
        eventInfo.put("cli_res_name", "drm弹窗");
        BEvent.clickEvent(eventInfo, true, null);

        // A net type of -1 is treated as no network. The open failure is reported with code 10 and
        // the method returns before `feeDialogShown` is set.
        if (Device.getNetType() == -1) {
            //未开启网络
            fragment.notifyOpenFailed(10);
            // The reader closes unless a serialized book is already open; the cancel path below
            // uses the same test.
            if (!fragment.isSerializedBook() || !fragment.mIsOpenBook) {
                fragment.finish();
            }
            return;
        }

        // Set only once the network check has passed.
        fragment.feeDialogShown = true;// 购买弹框正在展示的标记

        if (fragment.isSerializedBook()) {
            // Remembers the chapter being bought so the fragment can use it after the order
            // completes.
            fragment.chapterIndex = drmInfo.chapterId;
            // The progress dialog's cancel listener and the order callback both hold this
            // listener, so they can reach `fragment` and `drmInfo`.
            APP.showProgressDialog(APP.getString(R.string.loading_order),
                    new BookBrowserFragment$DrmDialogListener$ProgressCancelListener(this), null);
            OpenBookUploader.getInstance().appendErrorLog("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=" + drmInfo.bookId + ",chapter=" + drmInfo.chapterId);
            // `isSpe` and the token flag are passed to the order call; the token flag is false
            // when the book property is null.
            boolean isSpe = ChapterUnlockManager.getInstance().canUnlockChapter(drmInfo.chapterId, fragment.getBookItem(), false);
            ChapterOrderManager.getInstance()
                    .orderChapter(drmInfo.bookId, drmInfo.chapterId,
                            new BookBrowserFragment$DrmDialogListener$DrmUpdateListener(this),
                            false, isSpe, fragment.getBookProperty() != null && fragment.getBookProperty().bookHasToken());
        } else {
            // For books that are not serialized, no order is placed. The loading flag is set, and
            // the detail page opens only when both the book and its item are present.
            fragment.chapterLoadingFlag = true;
            if (fragment.mBook != null && fragment.mBook.getBookItem() != null) {
                PluginRely.openBookDetail(String.valueOf(fragment.mBook.getBookItem().mBookID));
            }
        }
    } else {
        // Code 11 while `pendingDraw` is set is the acknowledge button; any other code counts as
        // cancel.
        if ((which == 11) && fragment.pendingDraw) {
            // 点 我知道了按钮
            //上报KLog
            Map<String, String> eventInfo = new ArrayMap<String, String>();
            eventInfo.put("page_type", "reading");
            eventInfo.put("page_key", fragment.getBookIdString());
            eventInfo.put("page_name", fragment.getBookName());
            eventInfo.put("cli_res_type", "know");
            eventInfo.put("cli_res_id", String.valueOf(drmInfo.msgType));
            eventInfo.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(eventInfo, true, null);
        } else {
            //取消

            //上报Klog
            Map<String, String> eventInfo = new ArrayMap<String, String>();
            eventInfo.put("page_type", "reading");
            eventInfo.put("page_key", fragment.getBookIdString());
            eventInfo.put("page_name", fragment.getBookName());
            eventInfo.put("cli_res_type", "cancel");
            eventInfo.put("cli_res_id", String.valueOf(drmInfo.msgType));
            eventInfo.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(eventInfo, true, null);
        }

        // Closes when the book is not serialized or has not finished opening; an already-open
        // serialized book stays on screen.
        if (!fragment.isSerializedBook() || !fragment.mIsOpenBook) {
            //打开过程中 中断退出书籍
            fragment.finish();
        }

        // TTS is stopped with the fee reason on both the acknowledge and cancel paths.
        TtsHelper.stopTts(BID.TTSStopBy.fee);

        // Refreshes chapter UI only when the menu bar exists and is visible.
        if (fragment.mReadMenuBar != null && fragment.mReadMenuBar.isShown()) {
            fragment.mReadMenuBar.refreshChapUI();
        }
    }
}
}
