/*
 * Applies the brightness panel's changes to the reading config. Day and night modes each keep
 * their own brightness level and their own auto flag; each callback acts on whichever mode the
 * read config currently reports.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerBright;

	class BookBrowserFragment$ShowMenuTask$BrightnessListener implements ListenerBright {
		@Override
		public void onChangeBright(float value) {
			// The slider value is scaled by 1/100, so 40 becomes 0.4. Setting it by hand turns off
			// auto brightness for the current mode only.
			if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
				showMenuTask.owner.configChanger.neightBrightnessTo(value / 100f);
				showMenuTask.owner.configChanger.enableNeightAutoBrightness(false);
			} else {
				showMenuTask.owner.configChanger.brightnessTo(value / 100f);
				showMenuTask.owner.configChanger.enableAutoBrightness(false);
			}
			// Marks the change, then applies the stored config brightness to the activity.
			showMenuTask.owner.brightnessChanged = true;
			showMenuTask.owner.mActivity.setBrightnessToConfig();
		}

		@Override
		public void onSeekBright(float value) {
			// Only reports the interaction; it does not change brightness.
			SensorsTracker.trackReadMenuClick(showMenuTask.owner.getBookIdString(), showMenuTask.owner.getCurrentChapterId(), "亮度调节");
		}

		@Override
		public void onSwitchNight(boolean isChecked) {
			// The book's fine-book flag is passed along with the new night setting.
			showMenuTask.owner.configChanger.enableNightMode(isChecked, showMenuTask.owner.mBook.isFineBook());
		}

		@Override
		public void onSwitchProtectEyes(boolean isChecked) {
			// Stores the eye-protection choice on the fragment and reports it; nothing else is
			// applied here.
			showMenuTask.owner.isProtectEyes = isChecked;
			SensorsTracker.trackReadMenuClick(showMenuTask.owner.getBookIdString(), showMenuTask.owner.getCurrentChapterId(), "护眼模式");
		}

		@Override
		public void onSwitchSys(boolean checked) {
			// Turns auto brightness on or off for the current mode. When on, the activity follows
			// the system brightness; when off, it goes back to the stored config value.
			if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
				showMenuTask.owner.configChanger.enableNeightAutoBrightness(checked);
			} else {
				showMenuTask.owner.configChanger.enableAutoBrightness(checked);
			}
			if (checked) {
				showMenuTask.owner.mActivity.setBrightnessToSystem();
				SensorsTracker.trackReadMenuClick(showMenuTask.owner.getBookIdString(), showMenuTask.owner.getCurrentChapterId(), "系统亮度开");
			} else {
				showMenuTask.owner.mActivity.setBrightnessToConfig();
				SensorsTracker.trackReadMenuClick(showMenuTask.owner.getBookIdString(), showMenuTask.owner.getCurrentChapterId(), "系统亮度关");
			}
		}
		
		final BookBrowserFragment$ShowMenuTask showMenuTask;

		BookBrowserFragment$ShowMenuTask$BrightnessListener(BookBrowserFragment$ShowMenuTask task) {
			super();
			showMenuTask = task;
		}
	}
