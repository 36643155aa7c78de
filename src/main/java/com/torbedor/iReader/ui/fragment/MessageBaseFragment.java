/*
 * Base screen for a message list: a pull-to-refresh RecyclerView whose adapter (supplied by the
 * subclass) is wrapped in a HeaderAndFooterAdapter with a MessageLoadingView as header, plus an
 * optional EmptyUI shown over the list area. The MessageFragmentPresenter holds dataList and the
 * unread/total counts; the fragment starts refresh, paging, delete and mark-read requests through
 * it, and results arrive through public callbacks that set the header state, notify the adapter,
 * update the empty page and report counts to listeners. Paging can start from the scroll listener,
 * from the header's state or from a header relayout. The list, scroll position and close-tip
 * visibility are saved in onSaveInstanceState and restored in onViewStateRestored. Removing an
 * item reports the remaining count and group type back through setResult.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellelor.cata.zyts.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.message.MessageListBinder;
import com.torbedor.iReader.message.PreLoadRecyclerViewScrollListener;
import com.torbedor.iReader.message.adapter.BaseRecyclerViewAdapter;
import com.torbedor.iReader.message.adapter.HeaderAndFooterAdapter;
import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.data.MsgResult;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.thirdplatform.push.MessageCenterManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MessageFragmentPresenter;
import com.torbedor.iReader.ui.view.message.MessageLoadingView;
import com.torbedor.iReader.ui.view.widget.base.ZYMenuPopWindow;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 消息列表的基础页面
 */
public abstract class MessageBaseFragment extends BaseFragment<MessageFragmentPresenter> implements View.OnClickListener {
    private static final String LOG_TAG = "MessageBaseFragment";
    /**
     * Used as both the request code and the result code; onFragmentResult acts only when both
     * match this value.
     */
    public static final int RESULT_CODE_CHANGED = 1000;
    public static final String RECOMMEND_TYPE = "recommend";
    /**
     * Result-intent extra holding the group type whose count changed; read back by
     * onFragmentResult to find the group row.
     */
    private static final String KEY_GROUP_TYPE = "GroupType";
    // 消息数量
    private static final String KEY_MSG_COUNT = "MsgCount";
    /**
     * Adapter position of the last visible row, header included, saved so the restored list can
     * scroll back to it.
     */
    private static final String KEY_LAST_ITEM_POSITION = "LastItemPosition";
    /**
     * Gap between the list's bottom edge and the bottom of its last child; applied with scrollBy
     * after restore.
     */
    private static final String KEY_LAST_ITEM_OFFSET = "LastItemOffset";
    protected RecyclerView recyclerView;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    private RelativeLayout listWrapper;
    /**
     * Created in setupListeners; its loading and no-more-data flags are set alongside the loading
     * header's state in every load callback.
     */
    private PreLoadRecyclerViewScrollListener preLoadScrollListener;
    public MessageCountListener messageCountListener;
    public StateListener stateListener;
    private ZYMenuPopWindow menuPopWindow;//删除消息的popWindow
    private ContentVisibilityListener contentVisibilityListener;
    private static final String KEY_DATA = "data";
    private View closeTipLayout;
    private static final String KEY_HAS_SEND_SHOW_EVENT = "HasSendShowEvent";
    private MessageLoadingView loadingView;
    /**
     * Becomes true after the first refresh or load result and never goes back to false; exposed
     * through hasLoaded.
     */
    private boolean isLoaded;
    /**
     * Initial load requested while the presenter had no attached view; run once and cleared in
     * onViewCreated.
     */
    private Runnable pendingViewRunnable;
    /**
     * Stays null when no EmptyUI.Factory is registered, so every use is null-checked.
     */
    private EmptyUI emptyUI;

    /**
     * The presenter is set in the constructor, so mPresenter exists before any view callback runs.
     */
    public MessageBaseFragment() {
        setPresenter(new MessageFragmentPresenter(this));
    }

    /**
     * Scans only the leading run of "msg_group" rows and stops at the first row of another style.
     * For [groupA, groupB, normal, groupC], asking for C finds nothing. If several leading rows
     * match, the last match is removed.
     */
    private void removeGroupItem(String groupType) {
        if (TextUtils.isEmpty(groupType) || mPresenter == null || mPresenter.dataList == null) {
            return;
        }
        int indexToDel = -1;
        for (int i = 0; i < mPresenter.dataList.size(); i++) {
            MsgItemData itemData = mPresenter.dataList.get(i);
            if (!"msg_group".equals(itemData.getStyle())) {
                break;
            }
            if (groupType.equals(itemData.getType())) {
                indexToDel = i;
            }
        }
        if (indexToDel > -1) {
            removeItemAt(indexToDel);
        }
    }

    /**
     * Posted to the view so the check runs after pending adapter changes. The fragment may lose
     * its view meanwhile, so getView is checked again inside. The empty page is shown when the
     * wrapped adapter has no items, or when the only row is a "read_header". Its view then becomes
     * the swipeable child so pull-to-refresh still works on the empty page.
     */
    private void updateEmptyState() {
        if (getView() == null) {
            return;
        }
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                HeaderAndFooterAdapter headerAndFooterAdapter = (HeaderAndFooterAdapter) recyclerView.getAdapter();
                if (headerAndFooterAdapter == null || headerAndFooterAdapter.getWrappedAdapter() == null || headerAndFooterAdapter.getWrappedAdapter().getItemCount() <= 0) {
                    recyclerView.setVisibility(View.GONE);
                    if (emptyUI != null) {
                        emptyUI.onNone();
                        swipeRefreshLayout.setSwipeableChildren(emptyUI.getShowingView());
                    }
                } else {
                    if (mPresenter != null && mPresenter.dataList != null && mPresenter.dataList.size() == 1
                            && "read_header".equals(mPresenter.dataList.get(0).getStyle())) {
                        recyclerView.setVisibility(View.GONE);
                        if (emptyUI != null) {
                            emptyUI.onNone();
                            swipeRefreshLayout.setSwipeableChildren(emptyUI.getShowingView());
                        }
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        if (emptyUI != null) {
                            emptyUI.hide();
                        }
                    }
                }
                updateContentVisibility();
            }
        });
    }

    /**
     * loadMore can start from three places: the header reporting state 3, a relayout of the header
     * while it is in state 0, and the scroll listener. Pull-to-refresh goes straight to the
     * presenter.
     */
    private void setupListeners() {
        loadingView.setStateChangeListener(new MessageLoadingView.StateChangeListener() {
            @Override
            public void onStateChanged(int newState) {
                if (newState == 3) {
                    loadMore();
                }
            }
        });
        loadingView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A relayout in state 0 starts a load, so a header laid out while idle fetches the
                // next page.
                if (loadingView.getState() == 0) {
                    loadMore();
                }
            }
        });
        preLoadScrollListener = new PreLoadRecyclerViewScrollListener(new PreLoadRecyclerViewScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        MessageListBinder.bind(recyclerView, preLoadScrollListener);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refreshData();
            }
        });
    }


    /**
     * 展示空页面加载中
     */
    public void showEmptyLoading() {
        if (emptyUI != null) {
            emptyUI.onLoading();
        }
    }

    public void deleteMessages() {
        APP.showProgressDialog(APP.getString(R.string.message_delete_process));
        mPresenter.deleteCheckedMessages();
    }

    /**
     * Subtracts the header (0 or 1) and always exactly one footer. With a header and 12 adapter
     * rows the result is 10.
     */
    public int getRealItemCount() {
        HeaderAndFooterAdapter headerAndFooterAdapter = (HeaderAndFooterAdapter) recyclerView.getAdapter();
        int headCount = headerAndFooterAdapter.getHeaderView() == null ? 0 : 1;
        int footerCount = 1;
        return headerAndFooterAdapter.getItemCount() - headCount - footerCount;
    }

    public int getDataCount() {
        return mPresenter.dataList == null ? 0 : mPresenter.dataList.size();
    }

    /**
     * Lets the presenter rebuild its data first, then redraws the whole list and reports the new
     * counts.
     */
    public void onDataUpdated() {
        mPresenter.updateData();
        Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
        notifyCountListener();
    }

    /**
     * The presenter records the check state; the full redraw and count report follow, as in
     * onDataUpdated.
     */
    public void updateItem(int position, boolean isCheck) {
        mPresenter.updateItemState(position, isCheck);
        Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
        notifyCountListener();
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the close button hides the tip; a click on the tip layout itself is just tracked.
        if (v.getId() == R.id.close_hint) {
            closeTipLayout.setVisibility(View.GONE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only on the first call; later calls return the same rootView.
        if (rootView == null) {
            rootView = createContentContainer();
            View contentView = inflater.inflate(R.layout.frag_msg_list_common, container, false);
            // With no container from the subclass, the inflated layout becomes the root. Only a
            // RelativeLayout container gets the content added, placed below the toolbar with a
            // shadow strip above it.
            if (rootView == null) {
                rootView = contentView;
            } else if (rootView instanceof RelativeLayout) {
                contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar_layout_id);
                contentView.setBackgroundColor(Color.parseColor("#FFF3F3F3"));
                ((ViewGroup) rootView).addView(contentView);

                View shadeView = new View(getContext());
                shadeView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.theme_shadow_up_height)));
                shadeView.setBackgroundResource(R.drawable.cloud_slid_bar_layer);
                layoutParams = (RelativeLayout.LayoutParams) shadeView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar_layout_id);
                ((ViewGroup) rootView).addView(shadeView);
            }

            listWrapper = (RelativeLayout) rootView.findViewById(R.id.list_wrapper);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
            swipeRefreshLayout = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
            swipeRefreshLayout.setColorSchemeResources(R.color.color_common_text_accent);
            swipeRefreshLayout.setSwipeableChildren(recyclerView);
            loadingView = new MessageLoadingView(getActivity());
            // Header starts in state 0, the same state set whenever another page can still be
            // loaded.
            loadingView.setState(0);
            loadingView.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            swipeRefreshLayout.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));

            closeTipLayout = rootView.findViewById(R.id.ll_close_tip_hint);
            closeTipLayout.setOnClickListener(this);

            rootView.findViewById(R.id.close_hint).setOnClickListener(this);
            // The list stays hidden until updateEmptyState decides between the list and the empty
            // page.
            recyclerView.setVisibility(View.GONE);//初始隐藏
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            HeaderAndFooterAdapter headerFooterAdapter = new HeaderAndFooterAdapter(createAdapter());
            // The loading view is the adapter's header, which is why item positions get +1 for
            // notify calls when a header exists.
            headerFooterAdapter.addHeaderView(loadingView);
            recyclerView.setAdapter(headerFooterAdapter);
            // No item animator, so notifyDataSetChanged and removals redraw at once.
            recyclerView.setItemAnimator(null);
            setupListeners();
            if (mPresenter.shouldShowCloseTip()) {
                closeTipLayout.setVisibility(View.VISIBLE);
            }
            // Only flags the presenter as restored here; the saved list itself is read back in
            // onViewStateRestored.
            if (savedInstanceState != null) {
                if (savedInstanceState.getSerializable(KEY_DATA) != null) {//恢复数据
                    mPresenter.setRestored(true);
                    mPresenter.setHasSentShowEvent(savedInstanceState.getBoolean(KEY_HAS_SEND_SHOW_EVENT));
                }
            }
            // Created after listWrapper is found, because the factory builds the empty page inside
            // listWrapper.
            emptyUI = createEmptyUI();
        }
        return rootView;
    }

    /**
     * 创建空页面
     */
    protected EmptyUI createEmptyUI() {
        EmptyUI.Factory service = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (service == null) {
            return null;
        }
        EmptyUI emptyUI = service.create(listWrapper);
        emptyUI.onErrorClick(new Function1<EmptyUI, Unit>() {
            @Override
            public Unit invoke(EmptyUI emptyUI) {
                emptyUI.onLoading();
                mPresenter.refreshData();
                return null;
            }
        });
        String tipText = ThemeManager.getInstance().getString(getEmptyTextType() == 0 ? R.string.no_notify : R.string.no_msg);
        emptyUI.setNoneTipText(tipText);
        return emptyUI;
    }

    public abstract int getEmptyTextType();

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A missing count defaults to 1, so nothing is removed. Only a count of 0 or less removes
        // the matching group row, e.g. when a child list had all its messages deleted through
        // removeItemAt.
        if (requestCode == RESULT_CODE_CHANGED && resultCode == RESULT_CODE_CHANGED && data != null) {
            int msgCount = data.getIntExtra(KEY_MSG_COUNT, 1);
            if (msgCount <= 0) {
                removeGroupItem(data.getStringExtra(KEY_GROUP_TYPE));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved for an empty list, so onViewStateRestored finds no body and skips
        // restoring.
        if (mPresenter == null || mPresenter.dataList == null || mPresenter.dataList.size() <= 0) {
            return;
        }
        MsgBody body = new MsgBody();
        body.setMsgList(mPresenter.dataList);
        if (mPresenter.dataList.size() > 0) {
            // The last row's id and the total count are saved with the list so the presenter can
            // resume paging after the restored body.
            body.setLastId(mPresenter.dataList.get(mPresenter.dataList.size() - 1).getId());
            body.setTotalCount(mPresenter.getTotalCount());
        }
        outState.putSerializable(KEY_DATA, body);
        outState.putBoolean(KEY_HAS_SEND_SHOW_EVENT, mPresenter.hasSentShowEvent());
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        outState.putInt(KEY_LAST_ITEM_POSITION, position);
        if (recyclerView.getChildCount() > 0) {
            // Example: list bottom at 1000 and last child bottom at 1040 gives an offset of -40.
            int offset = recyclerView.getBottom() - recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom();
            outState.putInt(KEY_LAST_ITEM_OFFSET, offset);
        }
        outState.putBoolean("CloseTipHintIsShow", (closeTipLayout.getVisibility() == View.VISIBLE));
    }

    public void onDeleteCheckedFailed() {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_checked_delete_fail));
    }

    /**
     * 创建消息列表的适配器
     */
    protected abstract BaseRecyclerViewAdapter createAdapter();

    /**
     * 处理加载更多失败
     */
    public void onLoadMoreFailed(Exception e) {
        // Loading is cleared and no-more-data reset so scrolling can try again; the header goes to
        // state 3.
        swipeRefreshLayout.setRefreshing(false);
        LOG.D(LOG_TAG, getClass().getSimpleName() + "onLoadMoreFailed");
        APP.showToast(APP.getString(R.string.message_load_fail));
        preLoadScrollListener.setLoading(false);
        preLoadScrollListener.setNoMoreData(false);
        loadingView.setState(3);
        // 加载失败
        updateEmptyState();
    }

    public void setItemReadState(int position, int status) {
        if (mPresenter.dataList != null && position < mPresenter.dataList.size() && position >= 0) {
            MsgItemData itemData = mPresenter.dataList.get(position);
            // The unread count drops only on an unread-to-read change, so marking an already read
            // row does not change it.
            if (itemData.getIsRead() == 0 && status == 1) {
                int unReadCount = mPresenter.getUnreadCount() - 1;
                mPresenter.setUnreadCount(unReadCount);
                //有未读数字，侧边栏数字需要更新
                updateContentVisibility();
            }
            itemData.setIsRead(status);
            Adapter adapter = recyclerView.getAdapter();
            // Shifted by one when a header exists: data position 4 is adapter position 5.
            adapter.notifyItemChanged(position + (((HeaderAndFooterAdapter) adapter).getHeaderView() == null ? 0 : 1));
            // Sets the per-type message number for this group type to 0 in the message center.
            MessageCenterManager.getInstance().setMsgNumForType(0, mPresenter.getGroupType());
        }
    }

    public void onMarkReadFailed() {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_has_been_read_fail));
    }

    public void onAllMarkedRead() {
        APP.hideProgressDialog();
        // Marks every loaded row read locally instead of reloading, then zeroes the unread count.
        for (int i = 0; i < mPresenter.dataList.size(); i++) {
            MsgItemData itemData = mPresenter.dataList.get(i);
            itemData.setIsRead(1);
        }
        mPresenter.notifyDataChanged();
        Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
        mPresenter.setUnreadCount(0);
        updateContentVisibility();
    }

    public void removeItemAt(int index) {
        APP.hideProgressDialog();
        if (mPresenter.dataList != null && mPresenter.dataList.size() > 0
                && index < mPresenter.dataList.size()) {//越界校验
            MsgItemData itemData = mPresenter.dataList.remove(index);
            Adapter adapter = recyclerView.getAdapter();
            // Animates only the removed row, using the same header offset as setItemReadState.
            adapter.notifyItemRemoved(index + (((HeaderAndFooterAdapter) adapter).getHeaderView() == null ? 0 : 1));
            // After 800 ms the whole list is rebound so the rows after the removed one show their
            // new positions.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != recyclerView && null != recyclerView.getAdapter()) {
                        Adapter adapter = recyclerView.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 800);
            // A removed unread row lowers the unread count by one.
            if (itemData.getIsRead() == 0) {
                int unReadCount = mPresenter.getUnreadCount();
                unReadCount--;
                mPresenter.setUnreadCount(unReadCount);
            }
            updateEmptyState();
            // Uses the wrapped adapter's count, without header or footer, as the remaining message
            // count sent back to the calling screen.
            Adapter adapter1 = ((HeaderAndFooterAdapter) recyclerView.getAdapter()).getWrappedAdapter();
            int msgCount = adapter1.getItemCount();
            Intent intent = new Intent();
            intent.putExtra(KEY_MSG_COUNT, msgCount);
            intent.putExtra(KEY_GROUP_TYPE, mPresenter.getGroupType());
            setResult(RESULT_CODE_CHANGED, intent);
        }
    }

    /**
     * 处理消息列表加载的返回
     */
    public void onMessagesLoaded(MsgResult<MsgBody> result, List<MsgItemData> oldData, String parameters, boolean showEmptyPage) {
        // showEmptyPage is passed as handleLoadResult's showToast flag, so it decides whether the
        // empty state is rechecked.
        handleLoadResult(result, oldData, showEmptyPage);
        // This type is the one refreshAfterDelete passes to the presenter, so only refreshes
        // started by a delete hide the progress dialog and show the success toast.
        if ("refresh_type_by_delete".equals(parameters)) {
            notifyCountListener();
            APP.hideProgressDialog();
            APP.showToast(APP.getString(R.string.message_checked_delete_success));
        }
    }

    /**
     * 刷新错误
     */
    public void onRefreshError(Exception e) {
        LOG.D(LOG_TAG, getClass().getSimpleName() + "onRefreshFailed");
        swipeRefreshLayout.setRefreshing(false);
        // Error code 50000 opens login and reloads the initial data after it, without a toast or
        // empty-state change.
        if (e instanceof JSONCodeException && ((JSONCodeException) e).mCode == 50000) {
            {//登录信息过期
                AccountHelper.startLogin(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.loadInitialData();
                    }
                });
                return;
            }
        } else {
            // With nothing loaded, the error page replaces the list. If rows are already shown,
            // they stay and only a toast reports the failure.
            if (emptyUI != null && (mPresenter.dataList == null || mPresenter.dataList.isEmpty())) {
                emptyUI.onError();
                recyclerView.setVisibility(View.GONE);
                return;
            }
            updateEmptyState();
            APP.showToast(APP.getString(R.string.message_refresh_fail));
        }
    }

    public void onDeleteFailed(int position) {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_delete_fail));
        updateEmptyState();
    }

    public void showItemMenu(View v, final int position, int x, int y) {
        // A second long-press while the menu is open is ignored.
        if (this.menuPopWindow != null) {
            if (menuPopWindow.isShowing()) {
                return;
            }
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        // Analytics event tagged with the empty-text type so the two list kinds can be told apart.
        map.put("type", "" + getEmptyTextType());
        BEvent.event("news_neDel", map);

        // The popup is built once and reused.
        if (this.menuPopWindow == null) {
            this.menuPopWindow = new ZYMenuPopWindow(null, Util.dipToPixel2(getActivity(), 120), ViewGroup.LayoutParams.WRAP_CONTENT);
            this.menuPopWindow.setMenuItems(IMenu.initMessageMenu());
        }
        // The listener is set again on each call so it captures this call's row position.
        this.menuPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(final AdapterView<?> parent, View v, int menuPosition, long id) {
                // Menu item id 3 deletes the row at the captured position through the presenter.
                if (id == 3) {
                    MsgItemData itemData = mPresenter.dataList.get(position);
                    mPresenter.deleteMessage(position, itemData.getId());
                }
                SensorsDataAutoTrackHelper.trackListView(parent, v, menuPosition);
            }
        });
        this.menuPopWindow.show(v, Gravity.TOP | Gravity.LEFT, x, y);
    }

    public void onRefreshResult(MsgResult<MsgBody> result) {
        swipeRefreshLayout.setRefreshing(false);
        preLoadScrollListener.setLoading(false);
        // A null or empty result marks no more data and sets the header to state 2; any rows set
        // state 0 so paging can go on. onViewStateRestored also uses this path for the restored
        // result.
        if (result == null || result.data == null || result.data.getMsgList() == null || result.data.getMsgList().size() == 0) {
            preLoadScrollListener.setNoMoreData(true);
            loadingView.setState(2);
        } else {
            preLoadScrollListener.setNoMoreData(false);
            loadingView.setState(0);
        }
        isLoaded = true;
        Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    public void updateContentVisibility() {
        //有未读数字，侧边栏数字需要更新
        if (mPresenter.getUnreadCount() > 0 && ((HeaderAndFooterAdapter) (recyclerView.getAdapter())).getWrappedAdapter().getItemCount() > 0) {
            if (contentVisibilityListener != null) {
                contentVisibilityListener.onVisibilityChanged(true);
            }
        } else {
            if (contentVisibilityListener != null) {
                contentVisibilityListener.onVisibilityChanged(false);
            }
        }
    }

    public void refreshContentVisibility() {
        updateContentVisibility();
    }

    public void onListChanged() {
        updateContentVisibility();
    }

    public void setMessageCountListener(MessageCountListener messageCountListener) {
        this.messageCountListener = messageCountListener;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setContentVisibilityListener(ContentVisibilityListener contentVisibilityListener) {
        this.contentVisibilityListener = contentVisibilityListener;
    }

    public void markAllRead() {
        APP.showProgressDialog(APP.getString(R.string.message_has_been_read_process));
        mPresenter.markAllRead();
    }

    public void onBatchOperationFailed() {
        Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
        updateEmptyState();
        notifyCountListener();
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_checked_delete_fail));
    }

    /**
     * Flags the scroll listener as loading and sets the header to state 1 before asking the
     * presenter for the next page.
     */
    public void loadMore() {
        if (preLoadScrollListener != null) {
            preLoadScrollListener.setLoading(true);
        }
        loadingView.setState(1);
        mPresenter.loadNextPage();
    }

    /**
     * 刷新总数并且通告更新
     */
    protected void notifyCountListener() {
        if (messageCountListener == null) {
            return;
        }
        // Passes the presenter's total, mine and notify counts; does nothing without a listener.
        messageCountListener.onCountChanged(mPresenter.getTotalCount(), mPresenter.getMineCount(), mPresenter.getNotifyCount());
    }

    public abstract ViewGroup createContentContainer();

    public boolean hasLoaded() {
        return isLoaded;
    }

    public void refreshPresenter() {
        mPresenter.refresh();
    }

    public void onDataReset(String parameters, Object param2) {
        APP.hideProgressDialog();
        // dataList is cleared only when the wrapped adapter shows rows; the adapter is redrawn and
        // the unread count reset either way.
        if (((HeaderAndFooterAdapter) recyclerView.getAdapter()).getWrappedAdapter().getItemCount() > 0) {
            mPresenter.dataList.clear();
        }
        Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
        mPresenter.setUnreadCount(0);
        updateEmptyState();
    }

    public interface StateListener {
        void onStateChanged(int state);
    }

    public interface MessageCountListener {
        void onCountChanged(int totalCount, int mineCount, int noticeCount);
    }

    public interface ContentVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * If the presenter has no attached view yet, the load is kept until onViewCreated. Only the
     * latest pending request is kept.
     */
    public void refreshWhenReady() {
        if (mPresenter.isViewAttached()) {
            mPresenter.loadInitialData();
        } else {
            pendingViewRunnable = new Runnable() {
                @Override
                public void run() {
                    mPresenter.loadInitialData();
                }
            };
        }
    }

    /**
     * 是否根据加载结果更新加载更多的状态
     */
    public abstract boolean isLoadMoreEnabled();

    public abstract String getGroupType();

    public void onModeChanged(boolean enabled) {}

    /**
     * 更改刷新状态
     *
     * @return true ，表示已处理
     */
    public boolean setRefreshingState(boolean show) {
        if (null != swipeRefreshLayout) {
            if (show) {
                swipeRefreshLayout.setRefreshing(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);

            }
            return true;
        }
        return false;
    }

    /**
     * Resets presenter data, redraws and reports the new counts.
     */
    public void clearMessages() {
        mPresenter.resetData();
        recyclerView.getAdapter().notifyDataSetChanged();
        notifyCountListener();
    }

    public void handleLoadResult(MsgResult<MsgBody> result, List<MsgItemData> itemDataList, boolean showToast) {
        // Header state follows the result only when the subclass enables load-more; otherwise it
        // keeps its state.
        if (isLoadMoreEnabled()) {
            if (result == null || result.data == null || result.data.getMsgList() == null || result.data.getMsgList().size() == 0) {
                // 设置当前的加载状态为全部加载完成
                loadingView.setState(2);
            } else {//当前刷新不是最后一页的情况下
                loadingView.setState(0);
            }
        }
        isLoaded = true;
        Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        // The empty page is rechecked only when the caller asks for it.
        if (showToast) {
            updateEmptyState();
        }
    }

    public void refreshAfterDelete(String parameters) {
        mPresenter.refreshWithType("refresh_type_by_delete", parameters);
    }

    @Override
    public void onThemeChanged(boolean isAttach) {
        // The refresh spinner color is reapplied from the current theme.
        super.onThemeChanged(isAttach);
        swipeRefreshLayout.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the load kept by refreshWhenReady once the view exists, then clears it so it runs
        // only once.
        if (pendingViewRunnable != null) {
            pendingViewRunnable.run();
            pendingViewRunnable = null;
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mPresenter == null || savedInstanceState == null) {
            return;
        }
        // No body means nothing was saved, because the list was empty.
        MsgBody body = (MsgBody) savedInstanceState.getSerializable(KEY_DATA);
        if (body == null) {
            return;
        }
        mPresenter.restoreBody(body);
        mPresenter.setHasSentShowEvent(savedInstanceState.getBoolean(KEY_HAS_SEND_SHOW_EVENT));
        // Reuses onRefreshResult to set the header, paging flags and empty state from the restored
        // data.
        this.onRefreshResult(mPresenter.getMsgResult());
        final int position = savedInstanceState.getInt(KEY_LAST_ITEM_POSITION);
        final int offset = savedInstanceState.getInt(KEY_LAST_ITEM_OFFSET);
        // Scroll position is restored at 100 ms and the offset at 200 ms, so the offset applies
        // after the jump. A missing offset key gives 0.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != recyclerView) {
                    recyclerView.scrollToPosition(position);
                }
            }
        }, 100);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != recyclerView) {
                    recyclerView.scrollBy(0, offset);
                }
            }
        }, 200);
        if (this.closeTipLayout != null) {
            // Close tip visibility comes back from the saved flag, overriding the presenter's
            // choice made in onCreateView.
            boolean tipLayoutShow = savedInstanceState.getBoolean("CloseTipHintIsShow");
            this.closeTipLayout.setVisibility(tipLayoutShow ? View.VISIBLE : View.GONE);
        }
    }
}
