/*
 * Decides whether a menu item's red dot view is shown. Item 4 (directory) shows it when its red
 * point count for the book is above 0. Item 9 (listen) shows it until a stored flag becomes true.
 * Views for other ids are left as they are.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

	class BookBrowserFragment$ShowMenuTask$RedPointListener implements WindowMenu_Bar.IRedPointListener {
		@Override
		public void onViewShow(int id, View v) {
			switch (id) {
            // 目录
            case 4:
                // A count of 0 or less hides the dot.
                if (DirectoryRedPointHelper.getRedPointCount(showMenuTask.owner.getBookIdInt()) > 0) {
                    v.setVisibility(View.VISIBLE);

                } else {
                    v.setVisibility(View.GONE);

                }
                break;
			// 听书
			case 9:
				// The flag defaults to false, so the dot shows until the flag is stored as true.
				if (!SPHelperTemp.getInstance().getBoolean("sp_tts_click_ting_curversion", false)) {
					v.setVisibility(View.VISIBLE);
				}else{
					v.setVisibility(View.GONE);
				}
				break;
			}
		}
		final BookBrowserFragment$ShowMenuTask showMenuTask;

		BookBrowserFragment$ShowMenuTask$RedPointListener(BookBrowserFragment$ShowMenuTask task) {
			super();
			showMenuTask = task;
		}
	}
