package com.torbedor.iReader.read.ui;

import android.os.Handler;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

	class BookBrowserFragment$ShowMenuTask$WindowStatusListener implements ListenerWindowStatus {
		@Override
		public void onClosed(int id) {
			// With the system bar disabled, it is hidden again and layoutRunnable runs 50 ms
			// later. removeCallbacks first means repeated closes queue only one run. Without a
			// handler it runs at once.
			if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
				showMenuTask.outer.activity.hideSystemStatusBar();
				Handler handler = showMenuTask.outer.getHandler();
				if (handler != null) {
					handler.removeCallbacks(showMenuTask.outer.layoutRunnable);
					handler.postDelayed(showMenuTask.outer.layoutRunnable, 50);
				} else {
					showMenuTask.outer.layoutRunnable.run();
				}
			}
			// 窗口 900000001 未显示时才隐藏虚拟导航
			if (!showMenuTask.outer.mControl.isShowing(900000001)
					&& showMenuTask.outer.getActivity() != null && !showMenuTask.outer.getActivity().isFinishing()) {
				SystemBarUtil.closeNavigationBar(showMenuTask.outer.getActivity());
			}
		}

		@Override
		public void onOpened(int id) {
			showMenuTask.outer.showMoreMenuHint();
		}
		final BookBrowserFragment$ShowMenuTask showMenuTask;

		BookBrowserFragment$ShowMenuTask$WindowStatusListener(BookBrowserFragment$ShowMenuTask task) {
			super();
			showMenuTask = task;
		}
	}
