/*
 * Reports a share click from the reader menu to analytics. Only items with id 19 are handled; all
 * others are ignored.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;

import org.json.JSONException;
import org.json.JSONObject;

	class BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$ShareSensorsListener implements ListenerSite {
		@Override
		public void onSite(MenuItem item) {
			// 19: 分享
			if (item.mId == 19) {
				// A JSONException from building the payload is swallowed, so that click goes
				// unreported and no error is raised.
				try {
					JSONObject obj = new JSONObject();
					obj.put("from_page", listener.menuTask.owner.fromPage);
					obj.put("page", listener.menuTask.owner.getFragmentScreenName());
					obj.put("block", "item");
					obj.put("position", "阅读页-菜单");
					obj.put("content", "分享");
					obj.put("item_id", listener.menuTask.owner.getBookIdString());

					MineRely.sensorsTrack("click_Item", obj);
				} catch (JSONException ignored) {
				}
			}
		}
		
		/**
		 * The fragment is reached through `listener.menuTask.owner`.
		 */
		final BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener listener;

		BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$ShareSensorsListener(
			BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener menuBarListener) {
			super();
			listener = menuBarListener;
		}
	}
