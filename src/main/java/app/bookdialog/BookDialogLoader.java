/*
 * Loads book details for a load type and, once a non-null bean arrives, builds and binds a
 * BookAdDialog on the application handler.
 */
package app.bookdialog;

import android.content.Context;

import com.vellelor.iReader.ui.activity.toufang.BookDetailBean;
import com.torbedor.iReader.app.IreaderApplication;

import java.lang.ref.WeakReference;

public class BookDialogLoader {
    public void showBookDialog(String command, int loadType, Context context) {
        // A weak reference means a pending load does not keep the context alive.
        WeakReference<Context> contextRef = new WeakReference<>(context);
        BookDetailLoader loader = new BookDetailLoader();
        loader.setCallback(new BookDetailLoader.BookDetailCallback() {
            @Override
            public void onDetailLoaded(BookDetailBean bean) {
                // A null bean produces no dialog.
                if (bean != null) {
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Context dialogContext = contextRef.get();
                            // The context may have been collected by the time the task runs, and
                            // then the dialog is skipped.
                            if (dialogContext == null) {
                                return;
                            }
                            BookAdDialog bookAdDialog = new BookAdDialog(dialogContext, command);
                            bookAdDialog.bindBook(bean);
                        }
                    });
                }
            }
        });
        // Starts the load after the callback is set, so the result always has a receiver.
        loader.requestBookDetail(loadType);
    }
}
