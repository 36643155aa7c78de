/*
 * Restores the reader's full-screen state when a menu window closes and shows the more-menu hint
 * when one opens.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

	class BookBrowserFragment$ShowMenuTask$WindowStatusListener implements ListenerWindowStatus {
		@Override
		public void onClosed(int id) {
			// Runs only when the config hides the system bar. The status bar is hidden and
			// `layoutRunnable` is rescheduled 50 ms later; any pending post is removed first, so
			// repeated closes leave one queued run. Without a handler it runs at once.
			if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
				showMenuTask.owner.mActivity.hideSystemStatusBar();
				Handler handler = showMenuTask.owner.getHandler();
				if (handler != null) {
					handler.removeCallbacks(showMenuTask.owner.layoutRunnable);
					handler.postDelayed(showMenuTask.owner.layoutRunnable, 50);
				} else {
					showMenuTask.owner.layoutRunnable.run();
				}
			}
			// 窗口 900000001 未显示时才隐藏虚拟导航
			if (!showMenuTask.owner.mControl.isShowing(900000001)
					&& showMenuTask.owner.getActivity() != null && !showMenuTask.owner.getActivity().isFinishing()) {
				// Also skipped when the activity is null or finishing.
				SystemBarUtil.closeNavigationBar(showMenuTask.owner.getActivity());
			}
		}

		@Override
		public void onOpened(int id) {
			showMenuTask.owner.showMoreMenuHint();
		}
		final BookBrowserFragment$ShowMenuTask showMenuTask;

		BookBrowserFragment$ShowMenuTask$WindowStatusListener(BookBrowserFragment$ShowMenuTask task) {
			super();
			showMenuTask = task;
		}
	}
