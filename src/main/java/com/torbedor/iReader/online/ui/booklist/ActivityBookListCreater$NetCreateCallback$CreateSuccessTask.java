/*
 * Finishes a successful create on the main thread. It toasts the outcome, tells the operation
 * callback, closes the creating activity and then opens the next screen.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.booklist2.ValueResult;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.io.Serializable;

class ActivityBookListCreater$NetCreateCallback$CreateSuccessTask implements Runnable {

	final ActivityBookListCreater$NetCreateCallback netCallback;
	final ValueResult<Integer> result;
	
	ActivityBookListCreater$NetCreateCallback$CreateSuccessTask(ActivityBookListCreater$NetCreateCallback netCallback, ValueResult<Integer> result) {
		this.netCallback = netCallback;
		this.result = result;
	}
	
	@Override
	public void run() {
		// A times of 0 or 1 gives the plain success text; for example, a times of 3 fills the
		// divided-parts text with 3.
		if (result.times == 1 || result.times == 0) {
			APP.showToast(R.string.booklist_create_success);
		}else {
			APP.showToast(String.format(APP.getString(R.string.booklist_create_divide_parts), result.times));
		}
		
		ActivityBookListCreater.OperationCallback operationCallback = netCallback.callback;
		if(operationCallback != null) operationCallback.onSucceeded();
		netCallback.creater.finish();
		// Folder-based lists open through BookListEntrance with the id as a string. Lists made
		// from a typed name open the add-book screen with the id and name, and
		// FLAG_ACTIVITY_FORWARD_RESULT passes any result this activity owed its caller on to that
		// screen.
		if(netCallback.fromLocal) {
			BookListEntrance.open(netCallback.creater, "" + result.value);
		}else {
			Intent intent = new Intent(netCallback.creater, ActivityBookListAddBook.class);
			intent.putExtra("BOOK_LIST_ID", (Serializable) result.value);
			intent.putExtra("BOOK_LIST_NAME", netCallback.name);
			intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			netCallback.creater.startActivity(intent);
			Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
}
