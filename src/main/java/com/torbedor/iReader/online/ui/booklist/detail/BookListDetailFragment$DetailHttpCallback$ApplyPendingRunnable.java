/*
 * Runs on the main looper after DetailHttpCallback has stored the detail JSON. It copies
 * skipLoading into mPendingDetailRefresh, then refreshes the list right away, or, while the
 * fragment is animating, leaves the refresh for onAnimation.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

class BookListDetailFragment$DetailHttpCallback$ApplyPendingRunnable implements Runnable
{
    final BookListDetailFragment$DetailHttpCallback callback;

    BookListDetailFragment$DetailHttpCallback$ApplyPendingRunnable(BookListDetailFragment$DetailHttpCallback cb)
    {
        this.callback = cb;
    }

    @Override
    public void run()
    {
        callback.fragment.mPendingDetailRefresh = callback.skipLoading;
        if (callback.fragment.isAnimating())
        {
            callback.fragment.mPendingAnimation = true;
        } else
        {
            callback.fragment.mPendingAnimation = false;
            callback.fragment.refreshBookList(callback.fragment.mPendingDetailRefresh);
        }
    }
}
