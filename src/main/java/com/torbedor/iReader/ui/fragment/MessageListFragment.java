/*
 * A message-collection list screen built on MessageBaseFragment. It supplies its own container
 * with a themed top bar, takes its title from the presenter when one is set, turns on load-more,
 * and builds one adapter over the presenter's data list. A toolbar menu click opens a
 * mark-all-read dialog when the list has data, and otherwise shows a toast. The dialog listener
 * calls markAllRead when it receives event 11.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.adapter.BaseRecyclerViewAdapter;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * 我的消息：消息集合
 *
 */
public class MessageListFragment extends MessageBaseFragment {

	private View mToolbarLayout;
	private BaseRecyclerViewAdapter adapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshWhenReady();
	}

	@Override
	protected String getFragmentTitle() {
		if (mPresenter != null) {
			return mPresenter.getTitle();
		}
		return super.getFragmentTitle();
	}

	@Override
	public ViewGroup createContentContainer() {
		RelativeLayout container = new RelativeLayout(getContext());
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater.from(getContext()).inflate(R.layout.common_topbar_layout, container, true);
		mToolbarLayout = container.findViewById(R.id.toolbar_layout_id);
		// mToolbarLayout is assigned only here, so onThemeChanged relies on createContentContainer
		// having run first.
		mToolbarLayout.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
		return container;
	}

	@Override
	public void onThemeChanged(boolean animate) {
		super.onThemeChanged(animate);
		mToolbarLayout.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
	}

	@Override
	public String getGroupType() {
		// Returns null, while the reminder and system-notice fragments return their tab string
		// here.
		return null;
	}

	@Override
	protected String getFragmentScreenName() {
		return "消息集合列表";
	}

	@Override
	public void assembleToolbar() {
		mToolbar.setTitle(mPresenter.getTitle());
		mToolbar.onThemeChanged(true);
	}

	@Override
	public int getEmptyTextType() {
		return 2;
	}

	@Override
	public boolean isLoadMoreEnabled() {
		return true;
	}

	@Override
	protected BaseRecyclerViewAdapter createAdapter() {
		// The adapter is built once and reused on later calls, and it holds the presenter's
		// dataList.
		if (adapter == null) {
			adapter = new BaseRecyclerViewAdapter<>(getActivity(), mPresenter,
					mPresenter.dataList);
		}
		return adapter;
	}

	@Override
	public boolean onToolMenuItemClick(MenuItem item) {
		// The dialog path runs for every menu item before the call is passed on to the base class.
		showMarkAllReadDialog();
		return super.onToolMenuItemClick(item);
	}

	private void showMarkAllReadDialog() {
		String title = APP.getString(R.string.mark_all_messages_as_read);
		String typeName = APP.getString(R.string.tab_sys_notifi);
		// The mark-all-read string is a format pattern whose placeholder is filled with the
		// system-notice tab name.
		String text = String.format(title, typeName);
		// With no data there is nothing to mark, so a toast is shown instead of the dialog.
		if (getDataCount() > 0) {
			APP.showDialog(text, new MenuDlgListener(), null);
		} else {
			APP.showToast(R.string.no_unread_notify);
		}
	}

	class MenuDlgListener implements IDefaultFooterListener {
		@Override
		public void onEvent(int what, Object object) {
			switch (what) {
				// Only event 11 triggers markAllRead, and any other event code is ignored.
				case 11:
					markAllRead();
					break;
			}

		}
	}
}
