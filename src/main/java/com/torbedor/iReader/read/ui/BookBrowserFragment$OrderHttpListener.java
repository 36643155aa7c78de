/*
 * Handles the HTTP reply to a chapter order for the owning reader fragment. A state-5 reply with a
 * String body is parsed as JSON and its code picks the path: 0 optionally inserts the temporary
 * book and posts AutoBuyTask to the application handler, 50000 starts login on the UI thread, and
 * any other code, a non-String body or a parse error just hides the progress dialog.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import org.json.JSONObject;

class BookBrowserFragment$OrderHttpListener implements HttpTaskListener {
    final BookBrowserFragment owner;
    final int chapterIndex;
    final boolean insertTmpBook;

    BookBrowserFragment$OrderHttpListener(BookBrowserFragment bookBrowserFragment, boolean insertTmp, int index) {
        this.owner = bookBrowserFragment;
        this.insertTmpBook = insertTmp;
        this.chapterIndex = index;
    }

    public void onHttpEvent(HttpEvent event, int state, Object obj) {
        // State 0 only hides the dialog; any state other than 0 and 5 falls through without doing
        // anything.
        if (state != 0) {
            if (state == 5) {
                if (obj == null || !(obj instanceof String)) {
                    APP.hideProgressDialog();
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) obj);
                    int code = json.optInt("code");
                    if (code == 0) {
                        if (this.insertTmpBook) {
                            this.owner.insertTmpBook(true);
                        }
                        // Success leaves the progress dialog to later code; AutoBuyTask copies the
                        // auto-buy switch from the cached order, drops that order and jumps to the
                        // chapter.
                        IreaderApplication.getInstance().getHandler().post(new BookBrowserFragment$OrderHttpListener$AutoBuyTask(this));
                    } else if (code != 50000) {
                        APP.hideProgressDialog();
                    } else {
                        // The login task goes through runOnUiThread, so it needs the fragment to
                        // still have an activity when the reply arrives.
                        this.owner.getActivity().runOnUiThread(new BookBrowserFragment$OrderHttpListener$LoginTask(this));
                        APP.hideProgressDialog();
                    }
                } catch (Exception e) {
                    APP.hideProgressDialog();
                }
            }
        } else {
            APP.hideProgressDialog();
        }
    }
}
