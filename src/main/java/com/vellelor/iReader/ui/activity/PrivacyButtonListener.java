/*
 * Handles the agree and disagree buttons of a privacy dialog. One listener instance is shared by
 * both buttons, and onClick posts a DismissRunnable that tells the two apart by view identity,
 * dismisses the dialog and reports the choice to the footer listener.
 */
package com.vellelor.iReader.ui.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * 隐私弹窗的点击事件监听器
 */
class PrivacyButtonListener implements View.OnClickListener {

    final IDefaultFooterListener listener;
    final View agreeButton;
    final View disagreeButton;
    final AlertDialog dialog;

    PrivacyButtonListener(View disagreeButton, AlertDialog dialog, IDefaultFooterListener listener, View agreeButton) {
        this.disagreeButton = disagreeButton;
        this.dialog = dialog;
        this.listener = listener;
        this.agreeButton = agreeButton;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeated clicks and a null view are dropped, but every path still records the
        // click for analytics.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Posting defers the dismissal and the callback to a later pass of the view's UI message
        // queue, after this click handler has returned.
        v.post(new DismissRunnable(this, v));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    static class DismissRunnable implements Runnable {

        final PrivacyButtonListener self;
        final View view;

        DismissRunnable(PrivacyButtonListener listener, View view) {
            this.self = listener;
            this.view = view;
        }

        // 12：不同意，11：同意
        @Override
        public void run() {
            // Reference comparison: a view that is neither button leaves the dialog open and fires
            // no event.
            if (self.disagreeButton == view) {
                self.dialog.dismiss();
                if (self.listener != null) {
                    self.listener.onEvent(12, null);
                }
            } else if (self.agreeButton == view) {
                self.dialog.dismiss();
                if (self.listener != null) {
                    self.listener.onEvent(11, null);
                }
            }
        }
    }
}
