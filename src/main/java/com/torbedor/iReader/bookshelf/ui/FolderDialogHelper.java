/*
 * Shows a single-line text field in a padded layout through AlertDialogController, with localised
 * cancel and OK buttons. The trimmed name reaches the listener only on confirm, and only when
 * something was typed.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;

/**
 * The dialog that asks for a folder's name: on confirm the listener hears button 11 with the
 * trimmed text typed (an empty text is not handed on).
 */
public class FolderDialogHelper {

    public static void showInputDialog(Activity activity, String title, final IDefaultFooterListener listener) {
        // No dialog is shown for a missing or finishing activity, and the listener is never
        // called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LinearLayout content = new LinearLayout(activity);
        int pad = Util.dipToPixel2(activity, 20);
        content.setPadding(pad, pad / 2, pad, 0);
        final EditText edit = new EditText(activity);
        edit.setSingleLine(true);
        content.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        AlertDialogController controller = new AlertDialogController();
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object data) {
                // Cancel and any other button are swallowed here, so the listener is never told
                // that the dialog closed without a name.
                if (which != BUTTON_CONFIRM || listener == null) {
                    return;
                }
                // Trimming happens before the empty check, so a name made only of spaces is
                // dropped, and " Novels " arrives as "Novels".
                String text = edit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    listener.onEvent(BUTTON_CONFIRM, text);
                }
            }
        });
        controller.showDialog(activity, content, title, APP.getString(R.string.btn_cancel),
                APP.getString(R.string.btn_ok), true);
    }
}
