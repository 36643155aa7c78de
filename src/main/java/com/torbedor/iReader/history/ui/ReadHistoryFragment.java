/*
 * Shows the reading-history list in a RecyclerView, either as a standalone page with its own
 * toolbar or embedded in a bookshelf container, as reported by presenter.isInBookShelf(). The
 * presenter fills the list through updateData, and the adapter reports selection counts back
 * through selectionListener, which drives the edit-mode bars. changeEditMode builds the top and
 * bottom bars on entry; exitEditMode animates them out and removes them. When the standalone
 * instance changes the list, it sends the local broadcast "action_read_history_info_change", and
 * the embedded instance reloads on receiving it, which keeps both views in sync.
 */
package com.torbedor.iReader.history.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfContainerFragment;
import com.torbedor.iReader.history.bean.ReadHistoryInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.crypto.ToastUtil;

import app.support.ActionFilters;

import record.ReadHistoryManager;

import presenter.ReadHistoryPresenter;

import listadapter.ReadHistoryAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import anim.AnimationUtil;

import v4.ReadEventStat;

/**
 * @Description 阅读历史界面
 */
public class ReadHistoryFragment extends BaseFragment<ReadHistoryPresenter> implements View.OnClickListener {

    /**
     * Computed once when the class loads; used as the top bar height and to place that bar just
     * above the bottom of the bookshelf header.
     */
    public static final int TOP_LAYOUT_HEIGHT = Util.dipToPixel2(38);

    /**
     * Length in milliseconds of the fade-and-slide animations that remove the edit bars.
     */
    public static final long ANIMATION_DURATION = 200L;

    /**
     * 根视图
     */
    public ViewGroup rootView;

    /**
     * 列表视图
     */
    public RecyclerView recyclerView;
    /**
     * Null until initRecyclerView runs, which is why most methods check it before use.
     */
    public ReadHistoryAdapter adapter;

    /**
     * 编辑模式
     */
    public boolean editMode = false;
    /**
     * 被选中的条目数
     */
    public int choiceCount;
    /**
     * 编辑模式下顶部工具栏
     */
    public ReadHistoryTopLayout topLayout;
    /**
     * 编辑模式下底部工具栏
     */
    public ReadHistoryBottomLayout bottomLayout;


    public ReadHistoryFragment() {
        // The presenter is attached in the constructor, so mPresenter is already set when
        // onViewCreated and the listeners run.
        setPresenter(new ReadHistoryPresenter(this));
    }

    @NonNull
    public static BaseFragment<?> newInstance(@NotNull Bundle bundle) {
        // The bundle becomes the arguments, which onResume passes to PluginRely.setPageInfo.
        ReadHistoryFragment fragment = new ReadHistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.read_history);
    }

    @Override
    public IntentFilter getIntentFilter() {
        // The same action string is sent by sendHistoryChangedBroadcast.
        return ActionFilters.createFilter("action_read_history_info_change");
    }

    @Override
    public void handlerReceive(Context context, Intent intent) {
        super.handlerReceive(context, intent);
        // Only the embedded instance reloads. The sender returns early when embedded, so an
        // instance never reloads because of its own broadcast.
        if (mPresenter != null && mPresenter.isInBookShelf() && intent != null && intent.getAction() != null
                && intent.getAction().equals("action_read_history_info_change")) {
            mPresenter.loadData();
        }
    }

    @Override
    public boolean onBackPress() {
        // In edit mode, Back leaves edit mode and consumes the press instead of closing the page.
        if (editMode) {
            changeEditMode(false);
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onClick(View view) {
        if (R.id.tv_delete == view.getId()) {
            if (this.getActivity() == null) return;
            AlertDialogController controller = new AlertDialogController();
            controller.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int whichButton, Object tag) {
                    // Only the button reported as 11 deletes. Any other value does nothing here,
                    // so edit mode stays on.
                    if (whichButton == 11) {
                        try {
                            if (adapter != null) {
                                if (adapter.getData() != null && adapter.getData().size() > 0) {
                                    // 删除选中项
                                    ReadHistoryManager.getInstance().delete(adapter.getData());
                                    // 将选中的历史记录从数据源中移除
                                    Iterator<ReadHistoryInfo> iterator = adapter.getData().iterator();
                                    // Iterator.remove is used because removing inside a for-each
                                    // loop would throw ConcurrentModificationException.
                                    while (iterator.hasNext()) {
                                        ReadHistoryInfo item = iterator.next();
                                        if (item.mSelect) {
                                            iterator.remove();
                                        }
                                    }
                                    ToastUtil.show("已删除所选书籍阅读记录");
                                    // Re-evaluated so that deleting every entry switches to the
                                    // empty view; notifyAdapterChanged then redraws and
                                    // broadcasts.
                                    updateEmptyState(adapter.getData());
                                    notifyAdapterChanged();
                                }
                            }
                        } catch (Throwable e) {
                            LOG.e(e);
                        }
                        // Runs after the catch, so edit mode is still requested to end when
                        // deletion throws.
                        changeEditMode(false);
                    }
                }
            });
            // The message uses the current choiceCount; for example, with 3 selected it reads
            // "确认删除3本书的浏览记录".
            controller.showDefaultDialog(this.getActivity(), "删除浏览记录",
                    "确认删除" + choiceCount + "本书的浏览记录",
                    R.array.alert_btn_history_read, true);
        } else if (R.id.tv_select_all == view.getId()) {
            if (adapter != null) {
                if (adapter.getData() != null && adapter.getData().size() > 0) {
                    // The toast appears once before the loop whenever the list is non-empty. Each
                    // item with mSelect set is then passed to addToBookShelf one at a time.
                    ToastUtil.show("已将所选书籍加入书架");
                    // 将所选项加入书架
                    for (ReadHistoryInfo item : adapter.getData()) {
                        if (mPresenter != null && item != null && item.mSelect) {
                            mPresenter.addToBookShelf(item);
                        }
                    }
                }
            }
        } else if (R.id.read_history_top_left_title == view.getId()) {
            if (adapter == null || topLayout == null) return;
            // Toggles the selection: if choiceCount equals the item count, everything is cleared,
            // otherwise everything is selected. For example, 5 items with 3 selected gives
            // selectAll(true).
            adapter.selectAll(choiceCount != adapter.getItemCount());
        } else if (R.id.read_history_top_right_title == view.getId()) {
            // In edit mode this title reads "取消", so it also works as the exit.
            changeEditMode(!editMode);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With a null parent the XML root's layout params are ignored; hence the InflateParams
        // suppression.
        return inflater.inflate(R.layout.fragment_read_history, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        PluginRely.setPageInfo(this.getArguments());
        ReadEventStat.onEvent("enter_readingrecords_page");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // 不在书架内展示时设置内容背景
        if (!mPresenter.isInBookShelf()) {
            view.setBackgroundDrawable(ThemeUtil.getContentBackground());
        }
        // Loading is requested only after initViews has created the adapter.
        mPresenter.loadData();
    }

    private void initViews() {
        // Without an activity, recyclerView and the adapter stay null.
        if (this.getActivity() == null) return;
        rootView = (ViewGroup) findViewById(R.id.root_view);
        View header = findViewById(R.id.ll_header);
        // INVISIBLE rather than GONE keeps the header's space, and the list is laid out below the
        // header.
        header.setVisibility(mPresenter.isInBookShelf() ? View.INVISIBLE : View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        if (mPresenter.isInBookShelf()) {
            // 书架内调整列表位置
            adjustListTopMargin();
        }
        initRecyclerView();
    }

    /**
     * @Description 书架内调整列表的上边距
     */
    private void adjustListTopMargin() {
        // The margin is the top background height minus the title bar, minus the status bar when
        // the status bar is transparent. For example, with a 200 background, a 50 title bar and a
        // 25 status bar: 200-50-25=125 when transparent, and 200-50=150 otherwise.
        int bookshelfTopBgHeight;
        int titleBarHeight;
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            bookshelfTopBgHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_top_bg_height) - getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height);
            titleBarHeight = Util.getStatusBarHeight();
        } else {
            bookshelfTopBgHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_top_bg_height);
            titleBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height);
        }
        int listTopMargin = bookshelfTopBgHeight - titleBarHeight;

        FrameLayout fl_rcy = (FrameLayout) findViewById(R.id.fl_rcy);
        // New params replace the XML ones, so the BELOW rule must be added again; the parent of
        // fl_rcy must be a RelativeLayout.
        RelativeLayout.LayoutParams fllayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        fllayoutParams.addRule(RelativeLayout.BELOW, R.id.ll_header);
        fllayoutParams.topMargin = listTopMargin;
        fl_rcy.setLayoutParams(fllayoutParams);

    }

    /**
     * @Description 显示或隐藏工具栏
     */
    private void setToolbarVisible(boolean isVisible) {
        // When embedded, the title bar belongs to the parent container, and nothing happens if the
        // parent is a different type. Otherwise the fragment's own toolbar is hidden with
        // INVISIBLE, which keeps its space.
        if (mPresenter.isInBookShelf()) {
            if (getParentFragment() instanceof BookShelfContainerFragment) {
                ((BookShelfContainerFragment) getParentFragment()).setTitleBarVisible(isVisible);
            }
        } else {
            if (mToolbar != null) {
                mToolbar.setVisibility(isVisible ? android.view.View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * @Description 初始化阅读历史列表的RecyclerView
     */
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ReadHistoryAdapter(getActivity());
        // 关闭条目变化动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setSelectionListener(selectionListener);
        adapter.setItemClickListener(itemClickListener);
        adapter.setPresenter(mPresenter);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Entry point for loaded data: it replaces the adapter's list and then switches between the
     * list and the empty view.
     */
    public void updateData(ArrayList listRecent) {
        adapter.setData(listRecent);
        updateEmptyState(listRecent);
    }

    private void updateEmptyState(List data) {
        // A null list and an empty list both show the empty view.
        showEmptyView((data == null || data.size() == 0));
    }

    private void showEmptyView(boolean visibility) {
        if (visibility) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.llNotResult).setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.tv_go_bookstore);
            // The link is styled through its Paint with a color, the underline flag and a 1dp
            // stroke; the click listener is set again each time the empty view is shown.
            textView.getPaint().setColor(0xfffac900);
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setStrokeWidth(Util.dipToPixel2(1));
            findViewById(R.id.tv_go_bookstore).setOnClickListener(view -> {
                if (getActivity() == null) return;
                PluginRely.jumpToBookStore(getActivity(), false, ChannelManager.getInstance().getPreferenceIndex());
            });
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.llNotResult).setVisibility(View.GONE);
        }
    }

    /**
     * Same as notifyAdapterChanged, except the adapter is refreshed through adapter.refresh()
     * instead of notifyDataSetChanged().
     */
    public void refreshAndNotify() {
        if (adapter != null) {
            adapter.refresh();
            sendHistoryChangedBroadcast();
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            sendHistoryChangedBroadcast();
        }
    }

    /**
     * @Description 发广播通知阅读历史已变化
     */
    public void sendHistoryChangedBroadcast() {
        // Only the standalone instance broadcasts, so the embedded receiver cannot trigger itself
        // in a loop.
        if (mPresenter == null || mPresenter.isInBookShelf()) return;
        Intent intent = new Intent();
        intent.setAction("action_read_history_info_change");
        // LocalBroadcastManager delivers the intent only within this app process.
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    public void setEditMode(boolean isEdit) {
        changeEditMode(isEdit);
    }

    private void changeEditMode(boolean isEdit) {
        // A rapid repeated click is ignored, which leaves editMode unchanged.
        if (Util.inQuickClick()) return;
        if (this.getActivity() == null) return;
        editMode = isEdit;
        adapter.setEditMode(isEdit);
        if (this.editMode) {
            setToolbarVisible(false);
            initTopLayout();
            initBottomLayout();
            // 初始化时编辑栏上显示已选中0本
            this.choiceCount = 0;
            updateChoiceUi();
        } else {// 取消
            exitEditMode();
        }
    }

    /**
     * @Description 初始化顶部编辑菜单栏
     */
    private void initTopLayout() {
        if (this.getActivity() == null) return;
        // The bar is built only when absent; exitEditMode sets it back to null once its animation
        // ends.
        if (topLayout == null) {
            topLayout = new ReadHistoryTopLayout(this.getActivity());
            topLayout.setEditOnClickListener(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, TOP_LAYOUT_HEIGHT);
            // When embedded, the offset is the background height, minus the status bar when the
            // status bar is not transparent, minus the bar height, so the bar sits at the header's
            // bottom edge. For example, 200-24-76=100. When standalone, the offset is the status
            // bar height only when the status bar is transparent, and 0 otherwise.
            int top = 0;
            if (mPresenter.isInBookShelf()) {
                top = getResources().getDimensionPixelSize(R.dimen.bookshelf_top_bg_height);
                if (!((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                    top = top - Util.getStatusBarHeight();
                }
                top = top - TOP_LAYOUT_HEIGHT;
            } else if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                top = Util.getStatusBarHeight();
            }
            topLayout.setCancelText("取消");
            layoutParams.topMargin = top;
            topLayout.setLayoutParams(layoutParams);
            rootView.addView(topLayout);

        }
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        // If either bar is missing, nothing happens, and the selection is not cleared either.
        if (bottomLayout == null || topLayout == null || adapter == null) return;

        // Clears the selection first, which drives choiceCount back to 0 through the listener.
        adapter.selectAll(false);
        // Fades the top bar out while moving it up by half its height. It is removed and the
        // toolbar is restored only in onAnimationEnd.
        AnimationUtil.alphaTranslateY(topLayout, 1, 0, 0, -(topLayout.getHeight() / 2),
                ANIMATION_DURATION, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        BookSHUtil.removeFromParent(topLayout);
                        topLayout = null;
                        setToolbarVisible(true);
                    }
                });

        // Fades the bottom bar out while sliding it down by its full height, then removes it.
        AnimationUtil.alphaTranslateY(bottomLayout, 1, 0, 0, bottomLayout.getHeight(),
                ANIMATION_DURATION, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        BookSHUtil.removeFromParent(bottomLayout);
                        bottomLayout = null;
                    }
                });
    }

    /**
     * @Description 初始化底部编辑栏
     */
    private void initBottomLayout() {
        if (this.getActivity() == null) return;
        int height = getResources().getDimensionPixelSize(R.dimen.general_titlebar_height_1);
        if (bottomLayout == null) {
            bottomLayout = new ReadHistoryBottomLayout(this.getActivity());
            bottomLayout.setEditOnClickListener(this);
            // When embedded, the bar is attached to the activity's content, pinned to the bottom
            // and outside this fragment's views. When standalone, it is added to rootView and
            // aligned to the parent's bottom.
            if (mPresenter.isInBookShelf()) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);
                this.getActivity().addContentView(bottomLayout, layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rootView.addView(bottomLayout, layoutParams);
            }
        }
    }

    public ReadHistoryAdapter.ItemClickListener itemClickListener = new ReadHistoryAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View v) {
            // When itemClickEnabled is false, taps are ignored. Each row's view tag holds its
            // ReadHistoryInfo.
            if (!itemClickEnabled) return;
            ReadHistoryInfo info = (ReadHistoryInfo) v.getTag();
            mPresenter.openBook(info);
        }
    };
    // 书籍点击事件是否可用
    public boolean itemClickEnabled = true;

    public ReadHistoryAdapter.SelectionListener selectionListener = new ReadHistoryAdapter.SelectionListener() {
        @Override
        public void onSelectCountChanged(int count) {
            // The adapter pushes every count change here, and the bars are redrawn from the new
            // count.
            ReadHistoryFragment.this.choiceCount = count;
            updateChoiceUi();
        }

        // Left empty because the all-selected state is worked out from choiceCount in
        // updateChoiceUi.
        @Override
        public void onAllSelectChanged(boolean b) {

        }
    };

    private void updateChoiceUi() {
        // Does nothing outside edit mode, because the bars are null then.
        if (bottomLayout == null || topLayout == null || adapter == null) return;
        if (choiceCount > 0) {
            bottomLayout.showSelected(choiceCount);
            topLayout.setChoiceNum("已选择" + choiceCount + "本");
        } else {
            bottomLayout.showUnselected(choiceCount);
            topLayout.setChoiceNum("已选择" + choiceCount + "本");
        }

        // Matches the toggle in onClick. An empty list gives 0 == 0, which shows "取消全选".
        if (this.choiceCount == adapter.getItemCount()) {
            topLayout.setLeftTitle("取消全选");
        } else {
            topLayout.setLeftTitle("全选");
        }
        if (choiceCount > 0) {
            // With 3 selected, the button reads "加入书架（3)".
            bottomLayout.setAddButtonText("加入书架（" + choiceCount + ")");
        } else {
            bottomLayout.setAddButtonText("加入书架");
        }
    }

    @Override
    public void setSensorPageInfo() {
        // Sets fixed page labels for analytics.
        super.setSensorPageInfo("我的", "mine", "none");
    }

}
