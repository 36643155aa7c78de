/*
 * Turns flings on the menu into page turns: a left fling goes to the next page and a right fling
 * to the previous one, both with (0, 0). Flings are ignored while `layoutCore` is null.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.Listener_Flying;

	class BookBrowserFragment$ShowMenuTask$PageFlyListener implements Listener_Flying {
		@Override
		public void onFlyingLeft() {
			if (showMenuTask.owner.layoutCore != null) {
				showMenuTask.owner.layoutCore.onNextPage(0, 0);
			}
		}

		@Override
		public void onFlyingRight() {
			if (showMenuTask.owner.layoutCore != null) {
				showMenuTask.owner.layoutCore.onPrevPage(0, 0);
			}
		}
		
		final BookBrowserFragment$ShowMenuTask showMenuTask;

		BookBrowserFragment$ShowMenuTask$PageFlyListener(BookBrowserFragment$ShowMenuTask task) {
			super();
			showMenuTask = task;
		}
	}
