package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.vellelor.cata.zyts.R;

/**
 * The shelf's "delete the picked books" dialog: a check box asks whether the books' files go too;
 * the listener hears the button with the box's state (Boolean).
 */
public class ShelfDialogHelper {

    public static void showDialog(Activity activity, IDefaultFooterListener listener) {
        DialogHelper.showConfirmDialog(activity, APP.getString(R.string.bookshelf_dialog_delete_book),
                APP.getString(R.string.shelf_delete_with_files), APP.getString(R.string.btn_cancel),
                APP.getString(R.string.btn_ok), listener);
    }
}
