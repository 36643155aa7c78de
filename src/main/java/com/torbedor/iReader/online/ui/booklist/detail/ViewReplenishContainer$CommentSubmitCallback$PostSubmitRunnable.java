/*
 * Runs after a successful submit, once the callback has posted it to the view. If a listener is
 * set, it gives each pending book the returned comment id and passes the server JSON, the submit
 * flags and the books as JSON to the listener. It then clears whichever input was submitted.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import org.json.JSONObject;

class ViewReplenishContainer$CommentSubmitCallback$PostSubmitRunnable implements Runnable {
    final ViewReplenishContainer$CommentSubmitCallback callback;
    final String commentId;
    final JSONObject response;

    ViewReplenishContainer$CommentSubmitCallback$PostSubmitRunnable(ViewReplenishContainer$CommentSubmitCallback callback, String commentId, JSONObject response) {
        this.callback = callback;
        this.commentId = commentId;
        this.response = response;
    }

    @Override
    public void run() {
        if (this.callback.container.listener != null) {
            // This must run before booksToJson so that each book's cmnt_id and nick_name are
            // filled in the JSON. reset() comes later, so the books still exist when they are
            // serialized.
            this.callback.container.assignCommentId(this.commentId);
            this.callback.container.listener.onBooksSubmitted(this.response, this.callback.container.submitFlags, this.callback.container.booksToJson(this.callback.container.books));
        }
        // The identity check picks the submitted input. Only a reply also clears the book
        // selection through reset().
        if (this.callback.text == this.callback.container.replyEdit) {
            this.callback.text.setText("");
            this.callback.container.reset();
        } else if (this.callback.text == this.callback.container.commentEdit) {
            this.callback.text.setText("");
        }
    }
}
