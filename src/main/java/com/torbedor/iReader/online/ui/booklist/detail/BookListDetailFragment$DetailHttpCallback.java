/*
 * Receives the detail response started by BookListDetailFragment.requestDetail. On event 5 with no
 * body it hides the loading bar unless loading was skipped. With a body it stores the JSON in
 * mDetailJson and posts ApplyPendingRunnable to the main looper, which parses and shows it. Other
 * event codes are ignored.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.net.HttpEventListener;

class BookListDetailFragment$DetailHttpCallback implements HttpEventListener
{
    final BookListDetailFragment fragment;

    /**
     * True only for requests from reloadAll. Those never showed the loading bar, so it is not
     * hidden here and it travels on as the pending refresh flag.
     */
    final boolean skipLoading;

    BookListDetailFragment$DetailHttpCallback(BookListDetailFragment fragment, boolean skipLoading)
    {
        this.fragment = fragment;
        this.skipLoading = skipLoading;
    }

    @Override
    public void onHttpEvent(int n, Object obj)
    {
        switch (n)
        {
            case 5:
                if (obj == null)
                {
                    if (!skipLoading)
                    {
                        fragment.hideView(fragment.mLoadingBar, true);
                    }
                    return;
                }
                fragment.mDetailJson = (String) obj;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new BookListDetailFragment$DetailHttpCallback$ApplyPendingRunnable(this));
                break;
        }
    }
}
