/*
 * Builds a padded layout holding one check box and shows it through AlertDialogController with the
 * given title and button texts. Each button event is forwarded to the listener with the box's
 * checked state in place of the controller's data.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * The shelf's confirm dialog with a check box: the listener hears the button (11 confirm, 12
 * cancel) with the box's state as a Boolean.
 */
public class DialogHelper {

    public static void showConfirmDialog(Activity activity, String title, String checkText, String cancelText,
                                         String confirmText, final IDefaultFooterListener listener) {
        // A missing or finishing activity gets no dialog, and the listener never hears anything.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LinearLayout content = new LinearLayout(activity);
        int pad = Util.dipToPixel2(activity, 20);
        content.setPadding(pad, pad / 2, pad, 0);
        final CheckBox checkBox = new CheckBox(activity);
        checkBox.setText(checkText);
        content.addView(checkBox);
        AlertDialogController controller = new AlertDialogController();
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object data) {
                if (listener != null) {
                    // The box is read when a button is pressed, not when the dialog is built, so
                    // the reader's last toggle is the one that counts.
                    listener.onEvent(which, Boolean.valueOf(checkBox.isChecked()));
                }
            }
        });
        controller.showDialog(activity, content, title, cancelText, confirmText, true);
    }
}
