/*
 * Runs on the UI thread after a gold ad wall reward. It does the same as the ad wall runnable: it
 * clears the shared order cache if present, then reloads the order for the current book and the
 * current chapter index.
 */
package com.torbedor.iReader.read.ui;

import app.presenter.BookBrowserPresenter;

class BookBrowserFragment$UnlockActionListener$GoldAdWallCallback$GoldAdWallRunnable
        implements Runnable
{

    final BookBrowserFragment$UnlockActionListener$GoldAdWallCallback this$2;

    @Override
    public void run()
    {
        if(BookBrowserPresenter.orderCache != null)
            BookBrowserPresenter.orderCache.clear();
        int i = this$2.this$1.this$0.mBook.getChapterIndex();
        ((BookBrowserPresenter)this$2.this$1.this$0.mPresenter).reloadOrder(String.valueOf(this$2.this$1.this$0.mBook.getBookItem().mBookID), i);
    }

    BookBrowserFragment$UnlockActionListener$GoldAdWallCallback$GoldAdWallRunnable(BookBrowserFragment$UnlockActionListener$GoldAdWallCallback callback)
    {
        this$2 = callback;
    }
}
