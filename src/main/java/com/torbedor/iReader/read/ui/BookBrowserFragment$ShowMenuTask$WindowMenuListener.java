/*
 * Routes clicks on the reader menu's window items to fragment actions by item id: settings, reader
 * settings, directory, progress, day/night, brightness and landscape. Some ids also send
 * analytics. Unknown ids and long clicks do nothing.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.util.ReadNoteStat;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowMenu;

	class BookBrowserFragment$ShowMenuTask$WindowMenuListener implements IWindowMenu {
		@Override
		public void onClickItem(MenuItem item, View view) {
			// A null item is ignored.
			if (item == null) {
				return;
			}
			switch (item.mId) {
			case 1:
			    showMenuTask.owner.sendClickTrack("负一屏", "设置");
				ReadNoteStat.clickReadingSimple(showMenuTask.owner.getBookIdString(), "setting");
				SensorsTracker.trackOperationWhileReading(showMenuTask.owner.getBookIdString(), "book", "阅读器操作", "阅读设置");
				showMenuTask.owner.showReadMenuSetting();
				break;
			case 9:
				showMenuTask.owner.openReaderSetting();
				break;
			case 5:
				// 目录
				SystemBarUtil.closeNavigationBar(showMenuTask.owner.getActivity());
				// The navigation bar is closed first and the directory opens 200 ms later through
				// `DirectoryRunnable`.
				showMenuTask.owner.getHandler().postDelayed(
					new BookBrowserFragment$ShowMenuTask$WindowMenuListener$DirectoryRunnable(this), 200);

                break;
			case 6:
				showMenuTask.owner.showProgressWindow();
				break;
			case 14:
				showMenuTask.owner.toggleNightMode();
				SensorsTracker.trackReadMenuClick(showMenuTask.owner.getBookIdString(), showMenuTask.owner.getCurrentChapterId(), "日/夜间");
				break;
			case 3:
				// Id 3 is only reported; no brightness action is taken here.
				SensorsTracker.trackReadMenuClick(showMenuTask.owner.getBookIdString(), showMenuTask.owner.getCurrentChapterId(), "亮度点击");
				break;
			case 7:
				showMenuTask.owner.toggleLandscape();
			}
		}

		/**
		 * Long clicks are ignored.
		 */
		@Override
		public void onLongClickItem(MenuItem item, View view) {
		}
		
		final BookBrowserFragment$ShowMenuTask showMenuTask;

		BookBrowserFragment$ShowMenuTask$WindowMenuListener(BookBrowserFragment$ShowMenuTask task) {
			super();
			showMenuTask = task;
		}
	}
