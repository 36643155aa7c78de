/*
 * Runs on the UI thread after an ad wall grants a reward. It clears the presenter's shared order
 * cache when one exists, then asks the presenter to reload the order for the current book id and
 * the current chapter index, without the plus one used by the unlock handlers.
 */
package com.torbedor.iReader.read.ui;

import app.presenter.BookBrowserPresenter;

class BookBrowserFragment$UnlockActionListener$AdWallUnlockCallback$AdWallUnlockRunnable
        implements Runnable
{

    final BookBrowserFragment$UnlockActionListener$AdWallUnlockCallback this$2;

    @Override
    public void run()
    {
        if(BookBrowserPresenter.orderCache != null)
            BookBrowserPresenter.orderCache.clear();
        int i = this$2.this$1.this$0.mBook.getChapterIndex();
        ((BookBrowserPresenter)this$2.this$1.this$0.mPresenter).reloadOrder(String.valueOf(this$2.this$1.this$0.mBook.getBookItem().mBookID), i);
    }

    BookBrowserFragment$UnlockActionListener$AdWallUnlockCallback$AdWallUnlockRunnable(BookBrowserFragment$UnlockActionListener$AdWallUnlockCallback callback)
    {
        this$2 = callback;
    }
}
