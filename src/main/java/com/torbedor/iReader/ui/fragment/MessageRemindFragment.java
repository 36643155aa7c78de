/*
 * The reading-reminder tab of the message screen, built on MessageBaseFragment. It uses the
 * reminder tab string as title, screen name and group type, reports empty-text type 1, has
 * load-more turned off, and creates one adapter over the presenter's data list.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.ViewGroup;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.adapter.BaseRecyclerViewAdapter;

/**
 * 我的消息：阅读提醒
 *
 */
public class MessageRemindFragment extends MessageBaseFragment {

	private BaseRecyclerViewAdapter adapter;
	@Override
	protected String getFragmentTitle() {
		return APP.getString(R.string.tab_reminder);
	}


	@Override
	protected String getFragmentScreenName() {
		return APP.getString(R.string.tab_reminder);
	}

	@Override
	public int getEmptyTextType() {
		return 1;
	}

	@Override
	public ViewGroup createContentContainer() {
		// Returns null, so unlike the list fragment no top bar container is built here.
		return null;
	}

	@Override
	public BaseRecyclerViewAdapter createAdapter() {
		// The adapter is created on the first call and reused after that.
		if (adapter == null) {
			adapter = new BaseRecyclerViewAdapter<>(getActivity(), mPresenter, mPresenter.dataList);
		}
		return adapter;
	}

	@Override
	public boolean isLoadMoreEnabled() {
		return false;
	}

	@Override
	public String getGroupType() {
		return APP.getString(R.string.tab_reminder);
	}
}
