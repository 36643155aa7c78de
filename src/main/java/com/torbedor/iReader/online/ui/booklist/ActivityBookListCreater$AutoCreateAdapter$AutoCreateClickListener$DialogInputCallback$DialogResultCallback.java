/*
 * Closes the rename dialog after a folder-based list is created from it, or reports the failure
 * inside the dialog. On success it drops the input listener, hides the keyboard for the dialog's
 * input and dismisses the dialog. An error code from 31213 to 31220 is written into the dialog's
 * prompt view, and any other error becomes a toast.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.UiUtil;

class ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener$DialogInputCallback$DialogResultCallback implements ActivityBookListCreater.OperationCallback {

	final ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener$DialogInputCallback dialogInput;
	
	ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener$DialogInputCallback$DialogResultCallback(ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener$DialogInputCallback dialogInput) {
		this.dialogInput = dialogInput;
	}
	
	@Override
	public void onSucceeded() {
		dialogInput.nameDialog.setInputListener(null);
		UiUtil.hideVirtualKeyboard(APP.getAppContext(), dialogInput.nameDialog.getInputView());
		dialogInput.dialog.dismiss();
	}

	@Override
	public void onError(int code, String msg) {
		if(code >= 31213 &&
				code <= 31220) {
			dialogInput.clickListener.adapter.creater.showPrompt(dialogInput.nameDialog.getPromptView(), msg);
		}else {
			APP.showToast(msg);
		}
	}
}
