/*
 * Handles the result of creating a book list from a folder row's create button. Success does
 * nothing here. An error code from 31213 to 31220 records an item for that row, so the row shows
 * the message and its button switches to update. Any other error is shown as a toast.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.APP;

class ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener$AutoCreateErrorCallback implements ActivityBookListCreater.OperationCallback {

	final ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener clickListener;
	
	ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener$AutoCreateErrorCallback(ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public void onSucceeded() {
	}
	
	@Override
	public void onError(int code, String msg) {
		if(code >= 31213 &&
				code <= 31220) {
			ActivityBookListCreater.BookListItem transItem = clickListener.adapter.creater.new BookListItem();
			transItem.title = msg;
			transItem.id = clickListener.position;
			transItem.updateId = clickListener.position;
			transItem.folderId = clickListener.position;
			// remove matches on id alone, so removing before adding keeps at most one item per
			// row.
			clickListener.adapter.creater.createdItems.remove(transItem);
			clickListener.adapter.creater.createdItems.add(transItem);
			clickListener.adapter.notifyDataSetChanged();
			clickListener.adapter.creater.addBookListItem(msg, clickListener.position);
		}else {
			APP.showToast(msg);
		}
	}
	
}
