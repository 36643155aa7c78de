/*
 * Receives the name typed in the rename dialog and submits a folder-based book list under that
 * name.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.app.Dialog;

class ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener$DialogInputCallback implements BookListNameDialog.InputListener {

	final String name;
	final BookListNameDialog nameDialog;
	final Dialog dialog;
	final ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener clickListener;
	
	ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener$DialogInputCallback(ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener clickListener, String name, BookListNameDialog nameDialog, Dialog dialog) {
		this.clickListener = clickListener;
		this.name = name;
		this.nameDialog = nameDialog;
		this.dialog = dialog;
	}
	
	@Override
	public void onInput(String value) {
		// The typed value becomes the list name, while the folder's name, passed as desc, picks
		// the bookshelf class whose books are sent. For example, typing "My SF" for folder
		// "Sci-Fi" submits "My SF" with the books of "Sci-Fi".
		clickListener.adapter.creater.createBookList(value, name, true, new ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener$DialogInputCallback$DialogResultCallback(this));
	}
}
