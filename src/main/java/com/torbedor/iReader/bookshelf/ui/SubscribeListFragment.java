/*
 * One page of the reminder management screen, a list fragment that hands loading, refreshing,
 * retrying and paging to a SubscribeListPresenter created in the constructor. Results come back
 * through onItemUpdated, which replaces the adapter data and redraws the whole list. newInstance
 * stores the page index under TYPE_ARG, while the titles and the value sent to the
 * OnTypeChangeListener come from the presenter's getType().
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.presenter.SubscribeListPresenter;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.bookshelf.item.SubscribeBook;
import com.torbedor.iReader.ui.fragment.ListFragment;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;

/**
 * 推送管理的单个列表
 */
public class SubscribeListFragment extends ListFragment<SubscribeBook, SubscribeListPresenter> {

    public static final String TYPE_ARG = "type";
    private SubscribeListAdapter adapter;
    private OnTypeChangeListener typeChangeListener;

    public SubscribeListFragment() {
        // The presenter is attached at construction, before createAdapter and createEmptyView run,
        // because both read mPresenter.
        setPresenter(new SubscribeListPresenter(this));
    }

    @Override
    public void onRefreshData() {
        mPresenter.onRefresh();
    }

    @Override
    public void onLoadData() {
        mPresenter.loadData();
    }

    @Override
    protected EmptyUI createEmptyView(){
        // The base class may return no empty view, so the tip text is set only when one exists.
        EmptyUI emptyView = super.createEmptyView();
        if (emptyView != null) {
            emptyView.setNoneTipText(mPresenter.getEmptyTip());
        }
        return emptyView;
    }

    @Override
    public void retryLoad() {
        mPresenter.retry();
    }

    @Override
    protected void setPageInfo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_refresh_list, container, false);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onItemUpdated(SubscribeBook item, boolean fromCache, boolean isLastItem) {
        // fromCache and isLastItem are not used. Each update replaces the adapter data and
        // triggers a full redraw rather than a ranged change.
        adapter.setData(item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInitView(View view, @Nullable Bundle savedInstanceState) {
        // Base setup must run first so that mRecyclerView exists. The cast that follows expects
        // the inflated layout to supply a SuperRecyclerView, on which load-more is turned on.
        super.onInitView(view, savedInstanceState);
        ((SuperRecyclerView) mRecyclerView).setLoadMoreEnabled(true);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // The adapter is kept in a field so onItemUpdated can push data into it, which means
        // createAdapter must have run before any update arrives.
        adapter = new SubscribeListAdapter(mPresenter);
        return adapter;
    }

    @Override
    public void reloadData() {
        mPresenter.reload();
    }

    public void refreshData() {
        mPresenter.refreshList();
    }

    public static SubscribeListFragment newInstance(int type) {
        Bundle args = new Bundle();
        // The pager passes 0 or 1 here. The argument exists only when the fragment is built
        // through newInstance.
        args.putInt(TYPE_ARG, type);
        SubscribeListFragment fragment = new SubscribeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String getReminderText() {
        if (mPresenter != null) {
            // Type 0 maps to the "reminder on" text and any other type maps to "reminder off".
            // With no presenter, the class's simple name is returned instead.
            if (mPresenter.getType() == 0) {
                return "已开启提醒";
            }
            return "未开启提醒";
        }
        return SubscribeListFragment.class.getSimpleName();
    }

    @Override
    protected String getFragmentTitle() {
        return getReminderText();
    }

    @Override
    protected String getFragmentScreenName() {
        return getReminderText();
    }

    public void setTypeChangeListener(OnTypeChangeListener typeChangeListener) {
        this.typeChangeListener = typeChangeListener;
    }

    public interface OnTypeChangeListener {

        void onTypeChanged(int type);
    }

    /**
     * Sends the presenter's current type to the listener, and does nothing if no listener has been
     * set.
     */
    public void notifyTypeChanged() {
        if (typeChangeListener != null) {
            typeChangeListener.onTypeChanged(mPresenter.getType());
        }
    }
}
