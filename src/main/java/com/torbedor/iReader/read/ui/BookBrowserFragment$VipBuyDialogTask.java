/*
 * Shows the VIP purchase confirmation dialog over the reader and reports that it was shown. run
 * inflates the alert layout, picks the tip and title strings by superVip, registers
 * VipBuyClickListener on the activity's AlertDialogController and then shows the dialog, whose
 * buttons report to that listener. A show event tagged vip or svip is sent last.
 */
package com.torbedor.iReader.read.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import app.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

class BookBrowserFragment$VipBuyDialogTask implements Runnable {
    final BookBrowserFragment owner;
    /**
     * feeMask and feeFlags are combined with a bitwise AND by the click listener before
     * buyWithVip.
     */
    final int feeMask;
    final int feeFlags;
    final boolean superVip;

    /**
     * Arguments come as flags then mask, the reverse of the field order.
     */
    BookBrowserFragment$VipBuyDialogTask(BookBrowserFragment bookBrowserFragment, int feeFlag, int mask, boolean isSuperVip) {
        this.owner = bookBrowserFragment;
        this.feeFlags = feeFlag;
        this.feeMask = mask;
        this.superVip = isSuperVip;
    }

    public void run() {
        // The host activity must be an ActivityBase, or the cast throws ClassCastException.
        AlertDialogController controller = ((ActivityBase) owner.getActivity()).getAlertDialogController();
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(owner.getActivity()).inflate(R.layout.alert_vip_buy, null);
        // 弹窗居中
        Util.applyAlertDialogCenterMargin(contentView);
        TextView content = (TextView) contentView.findViewById(R.id.alert_vip_buy);
        // Set on the controller before showDialog so the new dialog's buttons report to this
        // task's listener.
        controller.setListenerResult(new BookBrowserFragment$VipBuyDialogTask$VipBuyClickListener(this));
        // superVip picks both the tip text here and the title passed to showDialog.
        content.setText(superVip ? owner.getString(R.string.super_vip_buy_tip) : owner.getString(R.string.vip_buy_tip));
        controller.showDialog(owner.getActivity(), contentView,
                superVip ? owner.getString(R.string.super_vip_buy_title) : owner.getString(R.string.vip_buy_title),
                owner.getString(R.string.cancel), owner.getString(R.string.vip_buy_yes), true);

        // 上报展示
        if (!superVip) {
            // Exposure is reported right after showDialog, whether or not the user later clicks.
            EventMapData e = new EventMapData();
            e.page_type = "reading";
            e.page_name = ((BookBrowserPresenter) owner.mPresenter).getBookName();
            e.page_key = ((BookBrowserPresenter) owner.mPresenter).getBookIdString();
            e.cli_res_type = "expose";
            e.block_type = "window";
            e.block_name = "vip购买书籍弹窗";
            Util.showEvent(e);
        } else {
            EventMapData e = new EventMapData();
            e.page_type = "reading";
            e.page_name = ((BookBrowserPresenter) owner.mPresenter).getBookName();
            e.page_key = ((BookBrowserPresenter) owner.mPresenter).getBookIdString();
            e.cli_res_type = "expose";
            e.block_type = "window";
            e.block_name = "svip购买书籍弹窗";
            Util.showEvent(e);
        }
    }


}
