/*
 * Handles the HTTP result of one submission and remembers which input sent it. Event type 0 is a
 * failed request: it dismisses the progress dialog, asks the listener to reset and shows a failure
 * toast. Event type 5 waits 600 ms, dismisses the dialog and parses the body as JSON. Code 0 shows
 * a sent toast and posts PostSubmitRunnable with body.id to the container. Any other code shows
 * the server's msg. A null body or a parse error falls back to the failure toast and a reset. Only
 * submissions from the comment input log a cmt_submit event, with the page and whether the submit
 * succeeded.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.widget.EditText;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment;
import com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail;
import com.torbedor.net.HttpEventListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ViewReplenishContainer$CommentSubmitCallback implements HttpEventListener {
    /**
     * The submitted input. It is compared by identity with the container's commentEdit and
     * replyEdit to decide tracking and clearing.
     */
    final EditText text;
    final ViewReplenishContainer container;

    ViewReplenishContainer$CommentSubmitCallback(ViewReplenishContainer container, EditText text) {
        this.container = container;
        this.text = text;
    }

    @Override
    public void onHttpEvent(int msgType, Object obj) {
        switch (msgType) {
            // request failed
            case 0:
                this.container.progressDialog.dismissDialog();
                this.container.resetSubmitState();
                APP.showToast(APP.getString(R.string.booklist_detail_sumbit_fail));
                return;
            // response received
            case 5:
                try {
                    // Keeps the dialog up for 600 ms before it is dismissed. An interruption only
                    // prints its stack trace, and processing continues.
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.container.progressDialog.dismissDialog();
                // A null body, or a JSON error such as a missing code or body.id, shows the failure
                // toast and tells the listener to reset.
                if (obj != null) {
                    String jsonString = (String) obj;
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        // code 0 means success. The success path requires body.id; if it is
                        // absent, the JSONException is caught and handled as a failure.
                        if (json.getInt("code") == 0) {
                            // Only a submission from commentEdit is tracked. page is 0, 1 or 2
                            // depending on the hosting activity type, and is left out for any
                            // other host.
                            if (this.text != this.container.replyEdit && this.text == this.container.commentEdit) {
                                HashMap<String, String> map = new HashMap<>();
                                if (this.container.getContext() instanceof ActivityOnline) {
                                    map.put("page", String.valueOf(0));
                                } else if (this.container.getContext() instanceof ActivityComment) {
                                    map.put("page", String.valueOf(1));
                                } else if (this.container.getContext() instanceof ActivityCommentDetail) {
                                    map.put("page", String.valueOf(2));
                                }
                                map.put("isok", String.valueOf(1));
                                BEvent.event("cmt_submit", map);
                            }
                            APP.showToast(APP.getString(R.string.booklist_detail_sumbit_send));
                            // body.id is read before posting, so a missing body or id throws and
                            // lands in the catch instead of posting. View.post moves the listener
                            // call and the input clearing onto the UI thread.
                            this.container.post(new ViewReplenishContainer$CommentSubmitCallback$PostSubmitRunnable(this, json.getJSONObject("body").getString("id"), json));
                            return;
                        }
                        // A non-zero code gets the same tracking, but with isok 0.
                        if (this.text != this.container.replyEdit && this.text == this.container.commentEdit) {
                            HashMap<String, String> map = new HashMap<>();
                            if (this.container.getContext() instanceof ActivityOnline) {
                                map.put("page", String.valueOf(0));
                            } else if (this.container.getContext() instanceof ActivityComment) {
                                map.put("page", String.valueOf(1));
                            } else if (this.container.getContext() instanceof ActivityCommentDetail) {
                                map.put("page", String.valueOf(2));
                            }
                            map.put("isok", String.valueOf(0));
                            BEvent.event("cmt_submit", map);
                        }
                        // If msg is absent, this throws. The catch below then still resets and
                        // shows the generic failure toast.
                        APP.showToast(json.getString("msg"));
                        this.container.resetSubmitState();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.container.resetSubmitState();
                        APP.showToast(APP.getString(R.string.booklist_detail_sumbit_fail));
                        return;
                    }
                } else {
                    this.container.resetSubmitState();
                    APP.showToast(APP.getString(R.string.booklist_detail_sumbit_fail));
                    return;
                }
            // Other event types leave the dialog and the state untouched.
            default:
                return;
        }
    }
}
