/*
 * Receives the book list API's create result for createBookList and moves the UI work onto the
 * activity's main looper as a posted task. It keeps the operation callback, whether the list came
 * from a folder, and the list name, all of which the tasks read.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.os.Handler;

import com.vellelor.cata.zyts.booklist.BookListApi;
import com.vellelor.cata.zyts.booklist2.ValueResult;
import com.torbedor.iReader.app.APP;

class ActivityBookListCreater$NetCreateCallback implements BookListApi.Callback {
	
	final ActivityBookListCreater creater;
	final ActivityBookListCreater.OperationCallback callback;
	final boolean fromLocal;
	final String name;
	
	ActivityBookListCreater$NetCreateCallback(ActivityBookListCreater creater, ActivityBookListCreater.OperationCallback callback, boolean fromLocal, String name){
		this.creater = creater;
		this.callback = callback;
		this.fromLocal = fromLocal;
		this.name = name;
	}
	
	@Override
	public void onCreateSuccess(final ValueResult<Integer> result) {
		APP.hideProgressDialog();
		// The progress dialog is hidden at once; the toast, callback and navigation wait for the
		// posted task.
		new Handler(creater.getMainLooper()).post(new ActivityBookListCreater$NetCreateCallback$CreateSuccessTask(this, result));
	}

	@Override
	public void onCreateError(final int code, final String msg) {
		// Clearing submitting lets createBookList send again after a failure.
		creater.submitting = false;
		APP.hideProgressDialog();
		new Handler(creater.getMainLooper()).post(new ActivityBookListCreater$NetCreateCallback$CreateErrorTask(this, code, msg));
	}
}
