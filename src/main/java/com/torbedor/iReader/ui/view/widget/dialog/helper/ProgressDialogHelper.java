/*
 * Keeps at most one ProgressDialog for an activity. showDialog first dismisses any dialog it is
 * holding, then builds and shows a new one and stores it. The cancel callback reads the listener
 * and tag only when a cancel happens, so a setDialogListener call made after showing still takes
 * effect.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.torbedor.iReader.app.APP;

/**
 * One progress dialog of a screen: showDialog puts it up with a message (replacing the one that
 * is up), dismissDialog takes it down. A cancel (back key) tells the listener set by
 * setDialogListener, with that listener's tag.
 */
public class ProgressDialogHelper {

    private final Activity activity;
    private ProgressDialog dialog;
    private APP.ProgressCancelListener cancelListener;
    private Object cancelTag;

    public ProgressDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void setDialogListener(APP.ProgressCancelListener listener, Object tag) {
        cancelListener = listener;
        cancelTag = tag;
    }

    public void showDialog(String message, DialogInterface.OnDismissListener dismissListener) {
        showDialog(message, true, dismissListener);
    }

    public void showDialog(String message, boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
        // When the activity is missing or finishing, nothing happens: the dialog already up is
        // neither replaced nor dismissed.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Dismissing the old dialog fires that dialog's own OnDismissListener before the new one
        // appears.
        dismissDialog();
        ProgressDialog d = new ProgressDialog(activity);
        d.setMessage(message);
        d.setCancelable(cancelable);
        // Touches outside the dialog never cancel it. Only the back key does, and only when
        // cancelable is true.
        d.setCanceledOnTouchOutside(false);
        d.setOnDismissListener(dismissListener);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                // Copied to a local, so a null check and the call see the same listener even if
                // setDialogListener runs meanwhile.
                APP.ProgressCancelListener listener = cancelListener;
                if (listener != null) {
                    listener.onCancel(cancelTag);
                }
            }
        });
        dialog = d;
        d.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        ProgressDialog d = dialog;
        // The field is cleared before dismiss, so a dismiss listener that calls isShowing or
        // dismissDialog finds no dialog.
        dialog = null;
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
    }
}
