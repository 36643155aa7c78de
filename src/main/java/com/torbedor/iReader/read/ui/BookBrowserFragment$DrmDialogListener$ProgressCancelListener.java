/*
 * Cancel callback for chapter ordering. After the base class handles the cancel, it closes the
 * fragment only when no book is open yet, so a book already open stays on screen.
 */
package com.torbedor.iReader.read.ui;

import com.vellelor.cata.zyts.readorder.ChapterOrderManager;

class BookBrowserFragment$DrmDialogListener$ProgressCancelListener extends ChapterOrderManager.CancelableCallback
{
	final BookBrowserFragment$DrmDialogListener this$1;

	@Override
	public void onCancel(Object obj)
	{
		super.onCancel(obj);
		if (!this$1.fragment.mIsOpenBook)
		{
			this$1.fragment.finish();
		}
	}

	BookBrowserFragment$DrmDialogListener$ProgressCancelListener(BookBrowserFragment$DrmDialogListener dialogListener)
	{
		super();
		this$1 = dialogListener;
	}

}
