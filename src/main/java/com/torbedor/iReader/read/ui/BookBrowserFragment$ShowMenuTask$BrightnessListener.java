package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerBright;

	/**
	 * Night and day modes keep separate brightness and auto-brightness settings, so each change
	 * goes to whichever mode is active.
	 */
	class BookBrowserFragment$ShowMenuTask$BrightnessListener implements ListenerBright {
		@Override
		public void onChangeBright(float value) {
			// The slider value is a percentage: 60 becomes 0.6. Setting a manual value turns auto
			// brightness off for that mode.
			if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
				showMenuTask.outer.configChanger.neightBrightnessTo(value / 100f);
				showMenuTask.outer.configChanger.enableNeightAutoBrightness(false);
			} else {
				showMenuTask.outer.configChanger.brightnessTo(value / 100f);
				showMenuTask.outer.configChanger.enableAutoBrightness(false);
			}
			// The change is marked, then the configured brightness is applied to the window.
			showMenuTask.outer.brightnessChanged = true;
			showMenuTask.outer.activity.setBrightnessToConfig();
		}

		@Override
		public void onSeekBright(float value) {
			SensorsTracker.trackReadMenuClick(showMenuTask.outer.getBookIdString(), showMenuTask.outer.getCurrentChapterId(), "亮度调节");
		}

		@Override
		public void onSwitchNight(boolean isChecked) {
			// book must be non-null here; isFineBook is passed along with the switch state.
			showMenuTask.outer.configChanger.enableNightMode(isChecked, showMenuTask.outer.book.isFineBook());
		}

		@Override
		public void onSwitchProtectEyes(boolean isChecked) {
			showMenuTask.outer.isProtectEyes = isChecked;
			SensorsTracker.trackReadMenuClick(showMenuTask.outer.getBookIdString(), showMenuTask.outer.getCurrentChapterId(), "护眼模式");
		}

		@Override
		public void onSwitchSys(boolean checked) {
			if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
				showMenuTask.outer.configChanger.enableNeightAutoBrightness(checked);
			} else {
				showMenuTask.outer.configChanger.enableAutoBrightness(checked);
			}
			// Turning the switch on follows system brightness, and turning it off returns to the
			// configured value.
			if (checked) {
				showMenuTask.outer.activity.setBrightnessToSystem();
				SensorsTracker.trackReadMenuClick(showMenuTask.outer.getBookIdString(), showMenuTask.outer.getCurrentChapterId(), "系统亮度开");
			} else {
				showMenuTask.outer.activity.setBrightnessToConfig();
				SensorsTracker.trackReadMenuClick(showMenuTask.outer.getBookIdString(), showMenuTask.outer.getCurrentChapterId(), "系统亮度关");
			}
		}
		
		final BookBrowserFragment$ShowMenuTask showMenuTask;

		BookBrowserFragment$ShowMenuTask$BrightnessListener(BookBrowserFragment$ShowMenuTask task) {
			super();
			showMenuTask = task;
		}
	}
