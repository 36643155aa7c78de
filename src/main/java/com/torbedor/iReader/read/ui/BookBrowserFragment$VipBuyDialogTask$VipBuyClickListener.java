/*
 * Handles footer clicks of the VIP purchase dialog built by VipBuyDialogTask. Event 11 buys
 * through owner.buyWithVip and logs a buy click tagged vip or svip by task.superVip; event 12 logs
 * a cancel click only for the super VIP dialog; every other event does nothing.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import app.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

// 是否购买vip弹窗
class BookBrowserFragment$VipBuyDialogTask$VipBuyClickListener implements IDefaultFooterListener {
    final BookBrowserFragment$VipBuyDialogTask task;

    BookBrowserFragment$VipBuyDialogTask$VipBuyClickListener(BookBrowserFragment$VipBuyDialogTask vipBuyDialogTask) {
        this.task = vipBuyDialogTask;
    }

    @Override
    public void onEvent(int event, Object msg) {
        // Every event other than 11 returns from this block, so only event 11 reaches the
        // purchase.
        if (event != 11) {
            // Cancel on the plain VIP dialog sends no click event.
            if (event == 12 && this.task.superVip) {
                EventMapData e = new EventMapData();
                e.page_type = "reading";
                e.page_name = ((BookBrowserPresenter) task.owner.mPresenter).getBookName();
                e.page_key = ((BookBrowserPresenter) task.owner.mPresenter).getBookIdString();
                e.cli_res_type = "cancel";
                e.block_type = "window";
                e.block_name = "svip购买书籍弹窗";
                Util.clickEvent(e);
            }
            return;
        }

        // Passes only the fee bits set in both values, e.g. mask 0b0110 and flags 0b0011 give
        // 0b0010.
        task.owner.buyWithVip(task.feeMask & task.feeFlags);
        if (!task.superVip) {
            EventMapData e = new EventMapData();
            e.page_type = "reading";
            e.page_name = ((BookBrowserPresenter) task.owner.mPresenter).getBookName();
            e.page_key = ((BookBrowserPresenter) task.owner.mPresenter).getBookIdString();
            e.cli_res_type = "buy";
            e.block_type = "window";
            e.block_name = "vip购买书籍弹窗";
            Util.clickEvent(e);
        } else {
            EventMapData e = new EventMapData();
            e.page_type = "reading";
            e.page_name = ((BookBrowserPresenter) task.owner.mPresenter).getBookName();
            e.page_key = ((BookBrowserPresenter) task.owner.mPresenter).getBookIdString();
            e.cli_res_type = "buy";
            e.block_type = "window";
            e.block_name = "svip购买书籍弹窗";
            Util.clickEvent(e);
        }
    }
}
