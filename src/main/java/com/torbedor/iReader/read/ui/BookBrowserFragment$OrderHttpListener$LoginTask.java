/*
 * Runnable that opens the account login flow from the owning fragment's activity; the order
 * listener runs it on the UI thread when an order reply carries code 50000.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.account.AccountHelper;

class BookBrowserFragment$OrderHttpListener$LoginTask implements Runnable {
    final BookBrowserFragment$OrderHttpListener listener;

    BookBrowserFragment$OrderHttpListener$LoginTask(BookBrowserFragment$OrderHttpListener orderListener) {
        this.listener = orderListener;
    }

    public void run() {
        AccountHelper.startLogin(listener.owner.getActivity(), null);
    }
}
