/*
 * Responds to the read menu closing and opening. On close it shows the TTS tips when no tips
 * window exists. On open it clears `firstMenuOpen`, logs a reading-settings exposure and reports
 * the menu action code.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.util.ReadNoteStat;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

	class BookBrowserFragment$ShowMenuTask$MenuOpenCloseListener implements ReadMenu_Bar.MenuOpenCloseListener {
		@Override
		public void menuClose(int check) {
			// Only shown when `ttsTipsWindow` is null.
			if (showMenuTask.owner.ttsTipsWindow == null) {
				showMenuTask.owner.showTtsTips();
			}
		}

		@Override
		public void menuOpen(int open) {
			if (showMenuTask.owner.firstMenuOpen) {
				showMenuTask.owner.firstMenuOpen = false;
			}
			ReadNoteStat.exposeReading("19-202-300-401-501-e", showMenuTask.owner.getBookIdString(), "reading_set");
			
			// The `open` code is passed on unchanged.
			showMenuTask.owner.reportMenuAction(open);
		}
		final BookBrowserFragment$ShowMenuTask showMenuTask;

		BookBrowserFragment$ShowMenuTask$MenuOpenCloseListener(BookBrowserFragment$ShowMenuTask task) {
			super();
			showMenuTask = task;
		}
	}
