/*
 * Builds and shows a purchase prompt through the host activity's AlertDialogController, picking
 * the tip and title strings by whether the super variant is requested. It registers a
 * VipBuyDialogListener that holds this runnable, so the fee type and mask stored here are what
 * reach the fee dialog when the footer fires. As a Runnable it can be posted to run later; the
 * fragment must then still have an activity, and that activity must be an ActivityBase, or the
 * cast throws.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

class VipBuyDialogRunnable implements Runnable {
    final int feeMask;
    final int feeType;
    final boolean isSuperVip;

    final TTSPlayerFragment fragment;

    VipBuyDialogRunnable(TTSPlayerFragment fragment, int feeType, int feeMask, boolean isSuperVip) {
        this.fragment = fragment;
        this.feeType = feeType;
        this.feeMask = feeMask;
        this.isSuperVip = isSuperVip;
    }

    @Override
    public void run() {
        AlertDialogController alertDialogController = ((ActivityBase) this.fragment.getActivity()).getAlertDialogController();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.alert_vip_buy, (ViewGroup) null);
        Util.applyAlertDialogCenterMargin(viewGroup);
        TextView textView = viewGroup.findViewById(R.id.alert_vip_buy);
        // Registered before showDialog so that footer events from this dialog reach the new
        // listener.
        alertDialogController.setListenerResult(new VipBuyDialogListener(this));
        textView.setText(this.fragment.getString(this.isSuperVip ? R.string.super_vip_buy_tip : R.string.vip_buy_tip));
        FragmentActivity activity = this.fragment.getActivity();
        TTSPlayerFragment fragment = this.fragment;
        alertDialogController.showDialog(activity, viewGroup, fragment.getString(this.isSuperVip ? R.string.super_vip_buy_title : R.string.vip_buy_title), fragment.getString(R.string.cancel), this.fragment.getString(R.string.vip_buy_yes), true);
    }
}
