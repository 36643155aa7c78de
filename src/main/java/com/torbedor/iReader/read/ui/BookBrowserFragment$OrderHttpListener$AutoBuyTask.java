package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import app.presenter.BookBrowserPresenter;

/**
 * Posted after an order response with code 0. It applies the order's auto-buy switch, then always
 * jumps to the chapter.
 */
class BookBrowserFragment$OrderHttpListener$AutoBuyTask implements Runnable {
    final BookBrowserFragment$OrderHttpListener listener;

    BookBrowserFragment$OrderHttpListener$AutoBuyTask(BookBrowserFragment$OrderHttpListener orderListener) {
        this.listener = orderListener;
    }

    public void run() {
        String key = listener.owner.mBookId + listener.chapterIndex;
        ReadOrder order = BookBrowserPresenter.orderCache.get(key);
        // With no cached order, no fee info or the switch off, auto-buy is left as it was and the
        // jump still happens.
        if (order != null) {
            FeePreInfo feePreInfo = order.mFeePreInfo;
            if (feePreInfo != null && feePreInfo.getAutoBuySwitch()) {
                // Auto-buy is set in FeeManager, saved, and marked on the book item, so all three
                // agree.
                FeeManager.getInstance().setAutoBuy(listener.owner.mBook.getBookItem().mBookID, true);
                FeeManager.saveAutoBuyState(listener.owner.mBook.getBookItem().mBookID, true);
                listener.owner.mBook.getBookItem().mAutoOrder = 1;
            }
        }
        // The chapter bought: its order no longer holds; the reader goes to it (chapterIndex is the
        // chapter's id, from 1, as the order cache keys it; jumpToChapter takes the index from 0).
        BookBrowserPresenter.orderCache.remove(key);
        listener.owner.jumpToChapter(listener.chapterIndex - 1, false);
    }
}
