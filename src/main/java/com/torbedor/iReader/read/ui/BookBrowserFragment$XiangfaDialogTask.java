/*
 * Opens the idea dialog over the reader with the given extras and keeps it in owner.mIdeaDialog.
 * run reads only owner and extras; the other fields are read by XiangfaListener, which forwards
 * them to submitIdea.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import com.torbedor.iReader.idea.IdeaDialog;

class BookBrowserFragment$XiangfaDialogTask implements Runnable {
    final BookBrowserFragment owner;
    final double price;
    final String bookId;
    final String name;
    final String chapterId;
    final Bundle extras;
    final int type;
    final int order;

    BookBrowserFragment$XiangfaDialogTask(BookBrowserFragment bookBrowserFragment, String bookId, String chapterId, int type, String name, double price, int order, Bundle extras) {
        this.owner = bookBrowserFragment;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.type = type;
        this.name = name;
        this.price = price;
        this.order = order;
        this.extras = extras;
    }

    public void run() {
        this.owner.mIdeaDialog = new IdeaDialog(this.owner.getActivity(), new BookBrowserFragment$XiangfaDialogTask$XiangfaListener(this), this.extras);
        // Page touch input is disabled before show() and stays off after this task returns.
        this.owner.setPageTouchEnabled(false);
        this.owner.mIdeaDialog.show();
    }
}
