/*
 * Delivers a failed create on the main thread. A code of 0 whose message equals the app's
 * network-error string is only shown as a toast. Anything else goes to the operation callback, if
 * one was given.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;

class ActivityBookListCreater$NetCreateCallback$CreateErrorTask implements Runnable {

	final ActivityBookListCreater$NetCreateCallback netCallback;
	final int code;
	final String msg;
	
	ActivityBookListCreater$NetCreateCallback$CreateErrorTask(ActivityBookListCreater$NetCreateCallback netCallback, int code, String msg) {
		this.netCallback = netCallback;
		this.code = code;
		this.msg = msg;
	}
	
	@Override
	public void run() {
		if(code == 0 && APP.getString(R.string.tip_net_error).equals(msg)) {
			APP.showToast(msg);
			return ;
		}
		ActivityBookListCreater.OperationCallback operationCallback = netCallback.callback;
		if(operationCallback != null) operationCallback.onError(code, msg);
	}
	
}
