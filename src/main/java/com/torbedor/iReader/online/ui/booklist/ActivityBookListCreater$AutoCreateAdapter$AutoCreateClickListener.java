/*
 * Click handler for the create button on one folder row. Without a network it only shows a toast.
 * If the shared createdItems list holds an item for this row whose updateId equals the row, it
 * opens a bottom dialog prefilled with the folder name so another list name can be entered.
 * Otherwise it creates the list right away from the folder name kept in the button's tag. Every
 * exit path reports the click to the analytics helper.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

class ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener implements View.OnClickListener {

	final ActivityBookListCreater$AutoCreateAdapter adapter;
	final int position;
	
	ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener(ActivityBookListCreater$AutoCreateAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		if(Device.getNetworkType() == DeviceInfor.NET_TYPE_NONE){
			APP.showToast(R.string.tip_net_error);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
			return;
		}
		if(adapter.creater.createdItems != null) {
			for (ActivityBookListCreater.BookListItem item : adapter.creater.createdItems) {
				// Only the first item with this row's id is checked; if its updateId does not
				// match, the loop stops and the direct create below runs.
				if(item.id == position) {
					if(item.updateId == position) {
						String defaultName = (String)((BaseAdapter)adapter.creater.folderListView.getAdapter()).getItem(position);
						BookListNameDialog nameDialog = new BookListNameDialog(adapter.creater, null, null, defaultName);
						ZYDialog dialog = ZYDialog.newDialog(APP.getCurrActivity())
						.setTheme(R.style.search_Dialog)
						.setAnimationId(R.style.Animation_ZYDialog_Bottom)
						.setGravity(Gravity.BOTTOM)
						.setContent(nameDialog.getContentView())
						.create();
						nameDialog.setInputListener(new ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener$DialogInputCallback(this, defaultName, nameDialog, dialog));
						if (!dialog.isShowing()) {
							dialog.show();
						}
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return ;
					}
					break ;
				}
			}
		}
		// The tag is used as both name and desc, so the list takes the folder's name and that
		// class's books.
		adapter.creater.createBookList((String)v.getTag(), (String)v.getTag(), true, new ActivityBookListCreater$AutoCreateAdapter$AutoCreateClickListener$AutoCreateErrorCallback(this));
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
	
}
