package com.torbedor.iReader.ui.view.bookCityWindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.vellelor.cata.zyts.R;

/**
 * The shelf's once-a-day window pointing at the book city: the default view invites to the book
 * city, the alternate one to its free books. "Go" switches the main screen to the book city tab;
 * however the window closes, the listener hears it.
 */
public class BookCityDialog {

    private final BookShelfFragment fragment;
    private BookCityWindowListener listener;
    private AlertDialog dialog;
    private int messageRes;

    public BookCityDialog(BookShelfFragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(BookCityWindowListener listener) {
        this.listener = listener;
    }

    public void showDefault() {
        show(R.string.bookcity_window_default);
    }

    public void showAlternate() {
        show(R.string.bookcity_window_alternate);
    }

    private void show(int message) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || !BookCityWindowHelper.canShow()) {
            return;
        }
        messageRes = message;
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.bookcity_window_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        fragment.switchMainTab();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (listener != null) {
                    listener.onCallback();
                }
            }
        });
        dialog.show();
        BookCityWindowHelper.markShown();
    }

    /** Shows the window's text again while it is up. */
    public void refresh() {
        if (isWindowShowing() && messageRes != 0) {
            dialog.setMessage(fragment.getString(messageRes));
        }
    }

    public boolean isWindowShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Closes the window on the back key; true when it was up. */
    public boolean handleBackPress() {
        if (!isWindowShowing()) {
            return false;
        }
        dismiss(null);
        return true;
    }

    public void dismiss(Object reason) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
