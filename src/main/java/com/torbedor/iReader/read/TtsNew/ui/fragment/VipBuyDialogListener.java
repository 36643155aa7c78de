/*
 * Footer-button callback that, on event code 11 only, reopens the player fragment's fee dialog
 * with the runnable's fee type ANDed with its fee mask.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class VipBuyDialogListener implements IDefaultFooterListener {
    final VipBuyDialogRunnable runnable;

    VipBuyDialogListener(VipBuyDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onEvent(int i, Object o) {
        if (i == 11) {
            VipBuyDialogRunnable runnable = this.runnable;
            // The AND keeps only bits set in both, e.g. fee type 6 and mask 3 give 2.
            runnable.fragment.openFeeDialog(runnable.feeType & runnable.feeMask);
        }
    }
}
