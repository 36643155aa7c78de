/*
 * Handles the result of a DRM update for the reader fragment held by the enclosing dialog
 * listener. On success it refreshes the chapter position when no book is open. For an open book it
 * requests a chapter token, or, if the book or its item is missing, reports the chapter as not
 * downloaded and refreshes it. On failure it stops auto scroll and tells the layout core the
 * chapter download did not finish.
 */
package com.torbedor.iReader.read.ui;

import com.vellelor.cata.zyts.task.Observable2;
import com.vellelor.cata.zyts.task.Observer2;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.ReadBook;

class BookBrowserFragment$DrmDialogListener$DrmUpdateListener
        implements Observer2
{

    final BookBrowserFragment$DrmDialogListener listener;

    @Override
    public void update(Observable2 observable2, boolean flag, Object obj)
    {
        // The progress dialog is hidden before branching, so it closes on the success and failure
        // paths alike.
        APP.hideProgressDialog();
        if(flag)
        {
            if(!listener.fragment.mIsOpenBook)
                listener.fragment.refreshChapterPosition();
            else
            {
                ReadBook book = listener.fragment.mBook;
                if(book == null || book.getBookItem() == null)
                {
                    listener.fragment.chapterLoadReason = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                    listener.fragment.onChapterDownloaded(listener.drmInfo.bookId, listener.drmInfo.chapterId, false);
                    listener.fragment.refreshChapter(listener.drmInfo.chapterId);
                } else
                {
                    listener.fragment.requestChapterToken(listener.fragment.mBook.getBookItem().mBookID, listener.drmInfo.chapterId, true);
                }
            }
        }
        else
        {
            listener.fragment.layoutCore.onStopAutoScroll();
            listener.fragment.layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    BookBrowserFragment$DrmDialogListener$DrmUpdateListener(BookBrowserFragment$DrmDialogListener dialogListener) {
        listener = dialogListener;
    }
}
