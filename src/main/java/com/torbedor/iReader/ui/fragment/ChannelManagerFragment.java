/*
 * Runs a channel manager screen with two grids: the user's own channels, which can be dragged,
 * removed in editing mode or tapped to select and close, and more channels, which are added by
 * tapping. The lists come from ChannelManager's map when the view is created. A tap animates the
 * item to the end of the other grid, slides the later items back one cell and shifts the lower
 * panel by a row. The data moves only after the animation, through the ChannelMoveAnimatorListener
 * chain. The mAnimating flag and my grid's drag state together block edits, taps and closing.
 * Closing reports to the callback, saves any change through ChannelManager and broadcasts it.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.channel.ChannelJsonUtil;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelListJsonBean;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.MoreChannelAdapter;
import com.torbedor.iReader.ui.adapter.MyChannelAdapter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ChannelManagerPresenter;
import com.torbedor.iReader.ui.view.booklibrary.ChannelGridDimens;
import com.torbedor.iReader.ui.view.booklibrary.DraggableGridView;
import com.torbedor.iReader.ui.view.booklibrary.MoreChannelGridView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 切换频道Fragment
 */
public class ChannelManagerFragment extends BaseFragment<ChannelManagerPresenter> implements AdapterView.OnItemClickListener
{

    /**
     * Receives the result from saveAndClose, which passes the live my-channel list, the adapter's
     * selected position and the adapter's hasChanged flag.
     */
    public interface ChannelResultCallback
    {
        /**
         * 频道管理关闭后的回调
         *
         * @param channels  我的频道列表
         * @param current   当前频道索引
         * @param isChanged 是否产生了更改
         */
        void onChannelsSaved(ArrayList<Channel> channels, int current, boolean isChanged);
    }

    /**
     * Argument key for the selected index in the original list; onCreateView reads it with a
     * default of 0.
     */
    public static final String KEY_CURR_SELECTED = "currSelected";

    /**
     * Parcelable list that loadChannels compares with the current my-channel list, to find the
     * selection again by channel id.
     */
    public static final String KEY_ORIGINAL_CHANNELS = "original_channels";   // 原始数据

    /** 我的频道数据 */
    private ArrayList<Channel> mMyChannels;

    /** 更多频道数据 */
    private ArrayList<Channel> mMoreChannels;

    /** 活动频道数据 */
    private ArrayList<Channel> mActivityChannels;

    private boolean    mChanged;

    /** 根视图 */
    private View       mRootView;

    /** 我的频道面板 */
    private ViewGroup  mUserChannelPanel;

    /** 更多频道的面板 */
    private ViewGroup  mMoreChannelPanel;

    /** 频道编辑按钮 */
    private TextView   mEditButton;

    /** 频道操作提示文字 */
    private TextView   mOperationTip;

    /** 占位符 */
    private String     mPlaceholder;

    /** 我的频道网格 */
    DraggableGridView mMyChannelGrid;

    /** 更多频道网格 */
    private MoreChannelGridView mMoreChannelGrid;

    /** 滑动组件 */
    private ScrollView mScrollView;

    /**
     * Optional; set through setResultCallback and called only from saveAndClose, and only when
     * non-null.
     */
    private ChannelResultCallback mResultCallback;

    /** 动画是否正在执行 */
    boolean mAnimating;

    /** 我的频道网格适配器 */
    MyChannelAdapter mMyAdapter;

    /** 更多频道网格适配器 */
    MoreChannelAdapter mMoreAdapter;
    /**
     * 初始选中的索引
     */
    private int        mSelectedIndex;
    /**
     * 原始的频道列表
     */
    private ArrayList<Channel> chanelLists;

    private int mRecordInitIndex;

    /** 是否进行过频道增删或重排 */
    private boolean mOrderChanged;

    /**
     * Set in setupListeners from the API level; when true, an add renders the more panel through a
     * hardware layer for the length of its shift.
     */
    private boolean mSupportsLayerAnim;

    /**
     * True while a move animation or panel shift runs, or while the user drags in my grid; the
     * edit toggle, item clicks, back and close all do nothing then.
     */
    private boolean isBusy()
    {
        return mAnimating || mMyChannelGrid.isDragging();
    }

    /**
     * Pairs the fragment with its presenter before use; newInstanceWithArgs builds on this.
     */
    public static ChannelManagerFragment newInstance()
    {
        ChannelManagerFragment fragment = new ChannelManagerFragment();
        fragment.setPresenter(new ChannelManagerPresenter(fragment));
        return fragment;
    }

    /**
     * onCreateView reads the bundle under KEY_CURR_SELECTED and KEY_ORIGINAL_CHANNELS.
     */
    public static ChannelManagerFragment newInstanceWithArgs(Bundle bundle)
    {
        ChannelManagerFragment fragment = ChannelManagerFragment.newInstance();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 动画添加更多频道到我的频道
     */
    private void animateAddChannel(AdapterView<?> parent, View viewSelected, int position)
    {
        // Moves the tapped more-channel into my grid. It returns while busy, so a second move
        // can't start while the first still uses the old positions.
        if (isBusy())
            return;
        // Counts as a change of order, so saveChannels will turn off
        // ChannelManager.isCategoryFilter.
        mOrderChanged = true;
        Channel entity = (Channel) parent.getAdapter().getItem(position);

        // 动画开始前，要根据编辑状态设置View的可见类型
        viewSelected.findViewById(R.id.iv_editing).setVisibility(mMyChannelGrid.isEditing() ? View.VISIBLE : View.INVISIBLE);
        viewSelected.findViewById(R.id.iv_tag).setVisibility(View.INVISIBLE);

        // 动画的开始位置和结束位置
        int[] startLoc = new int[2];
        int[] endLoc = new int[2];
        // Start is the tapped view's window position; the end is the cell just after the last item
        // of my grid.
        viewSelected.getLocationInWindow(startLoc);
        computeLastItemPosition(mMyChannelGrid, endLoc);

        // 执行动画，先把选中的View移动，然后再把之前数据中被选中View之后的所有数据移到它实际的未选中的位置
        runChannelMoveAnimation(mMoreChannelGrid, viewSelected, position, entity, startLoc, endLoc, computeOffsetHeight(false), false);

        // 执行上层容器的动画
        animateContainerShift(computeOffsetHeight(false), false);
    }

    /**
     * 从我的频道移除
     */
    private void animateRemoveChannel(AdapterView<?> parent, View viewSelected, int position)
    {
        // Moves an editable channel of my grid to the end of the more grid, returning while busy,
        // like animateAddChannel.
        if (isBusy())
            return;

        mOrderChanged = true;
        Channel entity = (Channel) parent.getAdapter().getItem(position);

        viewSelected.findViewById(R.id.iv_editing).setVisibility(View.INVISIBLE);

        ((TextView) viewSelected.findViewById(R.id.tv_channel)).setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));

        // Marks the item at this position in the grid as the one being moved while it animates.
        mMyChannelGrid.setDragPosition(position);
        mMyChannelGrid.invalidate();

        // 动画的开始位置和结束位置
        int[] startLoc = new int[2];
        int[] endLoc = new int[2];
        viewSelected.getLocationInWindow(startLoc);
        // The target is the cell after the last more-channel. A negative offset is added to it
        // below, because that grid moves up when my grid loses its last row.
        computeLastItemPosition(mMoreChannelGrid, endLoc);
        // 执行动画，先把选中的View移动，然后再把之前数据中被选中View之后的所有数据移到它实际的未选中的位置
        runChannelMoveAnimation(mMyChannelGrid, viewSelected, position, entity, startLoc, endLoc, computeOffsetHeight(true), true);
        // 执行上层容器的动画
        animateContainerShift(computeOffsetHeight(true), true);
    }

    /**
     * Animates the chosen view from startLoc to endLoc while every later item of the same grid
     * slides into the cell of the item before it. All of this runs as one 400 ms set, and the
     * listener moves the data when it ends. The offest value is the panel shift from
     * computeOffsetHeight: it is added when removing (it is negative or 0 there) and subtracted
     * when adding.
     */
    private void runChannelMoveAnimation(final GridView v, View viewAnimate, final int position, final Channel entity, final int[] startLoc, final int[] endLoc, int offest, final boolean isChannel)
    {
        ChannelMoveAnimatorListener listener = new ChannelMoveAnimatorListener(this, isChannel, position, entity);

        float targetX = viewAnimate.getTranslationX();
        float targetY = viewAnimate.getTranslationY();
        // Window-coordinate differences become the end translation; the animation starts from the
        // view's current translation.
        float moveX = endLoc[0] - startLoc[0];
        float moveY = endLoc[1] - startLoc[1];
        if (isChannel)
            moveY += offest;
        else
            moveY -= offest;
        ObjectAnimator translationX = ObjectAnimator.ofFloat(viewAnimate, "translationX", targetX, moveX);
        final ObjectAnimator translationY = ObjectAnimator.ofFloat(viewAnimate, "translationY", targetY, moveY);
        final View view = viewAnimate;
        translationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Below API 18, each frame redraws the moving view and its grid: always when
                // adding, and when removing only once the view's y passes the grid's height minus
                // its own height.
                if (Build.VERSION.SDK_INT < 18)
                {
                    if (view.getY() > v.getHeight() - view.getHeight() || !isChannel)
                    {
                        view.invalidate();
                        v.invalidate();
                    }
                }
            }
        });
        AnimatorSet animatorSetItem = new AnimatorSet();
        animatorSetItem.playTogether(translationX, translationY);
        LinkedList<Animator> animatorItem = new LinkedList<Animator>();

        // 执行后面频道的动画，每个频道前移一格
        if (v.getCount() - 1 - position > 0)
        {
            int[] gridViewItemLoc = new int[2];

            for (int i = 0; i < v.getCount() - 1 - position; ++i)
            {
                // Item position+i+1 goes to cell position+i in a 4-column grid, with the cell size
                // taken from the child at position. Example: position 5, i 0: item 6 goes to
                // column 1, row 1. This needs child indexes to equal adapter positions.
                gridViewItemLoc[0] = (position + i) % 4 * (v.getChildAt(position).getWidth() + ChannelGridDimens.COLUMN_SPACING);
                gridViewItemLoc[1] = (position + i) / 4 * (v.getChildAt(position).getHeight() + ChannelGridDimens.ROW_SPACING);
                View nextItem = v.getChildAt(position + i + 1);
                ObjectAnimator objectAnimatorItemX = ObjectAnimator.ofFloat(nextItem, "x", gridViewItemLoc[0]);
                ObjectAnimator objectAnimatorItemY = ObjectAnimator.ofFloat(nextItem, "y", gridViewItemLoc[1]);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(objectAnimatorItemX, objectAnimatorItemY);

                animatorItem.add(animatorSet);
            }

        }
        // The tapped view's own translation plays together with the shifts of the later items.
        animatorItem.add(animatorSetItem);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(listener);
        animatorSet.playTogether(animatorItem);
        // Set animating = true
        mAnimating = true;
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // 400 ms matches the panel shift in animateContainerShift, so both finish together.
        animatorSet.setDuration(400).start();
    }

    /**
     * Registered as my grid's editing-changed listener, so the button text, the hint and the
     * adapter's edit mode follow the grid's state.
     */
    private void updateEditingUi(boolean editing)
    {
        mEditButton.setText(getResources().getString(editing ? R.string.channel_editing_finish : R.string.channel_editing));
        mOperationTip.setText(getResources().getString(editing ? R.string.channel_drag_order : R.string.channel_change));
        mMyAdapter.setEditing(editing);
        mMyChannelGrid.refreshEditState();
    }

    /**
     * Wires the edit button, the grid callbacks and both grids' item clicks to this fragment, and
     * fixes the hardware-layer choice.
     */
    private void setupListeners()
    {
        mEditButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                // The toggle is skipped while busy, but the click is still reported to analytics.
                if (!isBusy())
                {
                    boolean editing = mMyChannelGrid.isEditing();
                    // The event is named for the action: channel-done when leaving editing,
                    // channel-edit when entering it.
                    BEvent.event(editing ? "channel-done": "channel-edit");
                    mMyChannelGrid.setEditing(!editing);
                }
                EventMapData data = new EventMapData();
                data.page_type = "all_channel";
                data.cli_res_type = "edit";
                Util.clickEvent(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mMyChannelGrid.setEditingChangedListener(new DraggableGridView.OnEditingChangedListener()
        {

            @Override
            public void onEditingChanged(boolean editing)
            {
                updateEditingUi(editing);
            }
        });

        mMyChannelGrid.setOrderChangeListener(new DraggableGridView.OnOrderChangeListener()
        {
            @Override
            public void onOrderChanged(boolean modified)
            {
                // This combines rather than assigns, so a drag reporting false keeps an
                // earlier add or remove.
                mOrderChanged = mOrderChanged || modified;
            }

            @Override
            public void onItemMoved(int pos)
            {
                // Any failure while building the analytics event, such as a bad position, is
                // swallowed so tracking can't break the drag.
                try
                {
                    EventMapData data = new EventMapData();
                    data.page_type = "all_channel";
                    data.cli_res_type = "move";
                    data.cli_res_name = mMyAdapter.getItem(pos).name;
                    Util.clickEvent(data);
                }
                catch (Throwable e)
                {
                }
            }

        });

        // 我的频道 与 更多频道 条目的点击事件
        mMyChannelGrid.setOnItemClickListener(this);
        mMoreChannelGrid.setOnItemClickListener(this);

        // Hardware layers for the panel shift are used from Jelly Bean on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            mSupportsLayerAnim = false;
        }
        else
        {
            mSupportsLayerAnim = true;
        }

    }

    private void loadChannels()
    {
        // The adapters get these very lists from ChannelManager's map, so adapter changes are what
        // saveChannels later serializes; any of them may be null if the key is absent.
        mMyChannels = ChannelManager.getInstance().getChannelMap().get("channel_my");
        mMoreChannels = ChannelManager.getInstance().getChannelMap().get("channel_more");
        mActivityChannels = ChannelManager.getInstance().getChannelMap().get("channel_activity");
        mPlaceholder = ChannelManager.getInstance().getPlaceholder();

        mMyAdapter = new MyChannelAdapter(mMyChannels);
        mMoreAdapter = new MoreChannelAdapter(mMoreChannels);

        mMyChannelGrid.setAdapter(mMyAdapter);
        mMoreChannelGrid.setAdapter(mMoreAdapter);

        // 原始数据与当前数据不一致时，按原始选中频道的id重新定位选中位置
        if (chanelLists != null && !chanelLists.equals(mMyChannels))
        {
            mMyAdapter.setSuppressed(true);
            // mSelectedIndex must be a valid index into the original list here, or this get
            // throws.
            String currId = chanelLists.get(mSelectedIndex).id;
            int size = mMyChannels == null ? 0 : mMyChannels.size();
            mSelectedIndex = 0;
            if (!TextUtils.isEmpty(currId))
            {
                for (int i = 0; i < size; i++)
                {
                    if (currId.equals(mMyChannels.get(i).id))
                    {
                        mSelectedIndex = i;
                        break;
                    }
                }
            }
        }
        // Applied in every case: the raw argument index when the lists match or no original was
        // passed.
        mMyAdapter.setSelectedPosition(mSelectedIndex);
        mMyAdapter.notifyDataSetChanged();
    }

    /**
     * 动画执行上层容器的变化高度
     */
    private void animateContainerShift(final int height, final boolean add)
    {
        // Slides the more panel by height: positive on an add, negative on a remove, and 0 (no row
        // change) skips the animation entirely.
        if (height == 0)
            return;

        AnimatorListenerAdapter listener = new AnimatorListenerAdapter()
        {

            @Override
            public void onAnimationStart(Animator animation)
            {
                // Only an add uses the hardware layer, and it is dropped again on end.
                if (mSupportsLayerAnim && add)
                {
                    mMoreChannelPanel.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                // Set here too, but never cleared by this listener; the item-move chain, which
                // runs for the same 400 ms, clears it.
                mAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (mSupportsLayerAnim && add)
                {
                    mMoreChannelPanel.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                // After 100 ms, the translation is replaced by a top margin equal to my panel's
                // new height. This keeps later shifts starting from 0 and the layout matching what
                // is shown.
                getHandler().postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // 在单个动画结束后复原
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mMoreChannelPanel.getLayoutParams();
                        param.topMargin = mUserChannelPanel.getHeight();
                        mMoreChannelPanel.setLayoutParams(param);
                        mMoreChannelPanel.setTranslationY(0);
                    }

                }, 100);

            }
        };
        // The shift is added to the current translation, which the delayed reset normally returns
        // to 0.
        float translationY = mMoreChannelPanel.getTranslationY();
        // 需要一次整体移动的动画
        mMoreChannelPanel.animate().translationY(translationY + height).setDuration(400).setListener(listener).start();
    }

    @Override
    public void assembleToolbar()
    {
        mToolbar.setTitle(R.string.channel_manager);
        mToolbar.setNavigationIcon(R.drawable.booklibrary_channel_manager_close_icon_selector);
    }

    /**
     * 计算网格最后一个条目之后的位置在窗口中的坐标
     */
    public void computeLastItemPosition(GridView grid, int[] loc)
    {
        // An empty grid places the target at the grid's own origin, which is the first cell.
        if (grid.getCount() == 0)
            grid.getLocationInWindow(loc);
        else
        {
            // Otherwise the target starts at the last child. If that child is null, loc keeps
            // whatever the caller passed in.
            if (grid.getChildAt(grid.getCount() - 1) != null)
                grid.getChildAt(grid.getCount() - 1).getLocationInWindow(loc);
            // A full last row means the next cell opens a new row: 3 columns left and one row
            // down. Example: 8 items, last at column 3 of row 1, gives column 0 of row 2.
            // Otherwise the target is one column to the right.
            if (grid.getCount() % 4 == 0)
            {
                loc[0] -= (grid.getChildAt(0).getWidth() + ChannelGridDimens.COLUMN_SPACING) * 3;
                loc[1] += grid.getChildAt(0).getHeight() + ChannelGridDimens.ROW_SPACING;
            }
            else
                loc[0] += grid.getChildAt(0).getWidth() + ChannelGridDimens.COLUMN_SPACING;
        }
    }

    /**
     * 退出频道编辑界面，并且保存结果
     * <p>
     * 该方法可以在按钮点击或者返回键按下时执行
     */
    public void saveAndClose()
    {
        // Closing is ignored while busy, so back or navigation does nothing mid-animation or
        // mid-drag.
        if (isBusy())
            return;

        // The callback gets the live list and selection before saving, and finish comes last.
        if (mResultCallback != null)
            mResultCallback.onChannelsSaved(mMyChannels, mMyAdapter.getSelectedPosition(), mMyAdapter.hasChanged());
        saveChannels();
        finish();
    }

    @Override
    protected boolean enableGesture()
    {
        return false;
    }

    /**
     * 计算更多频道面板需要移动的高度
     *
     * @param isUserChannel 是否在 我的频道
     */
    public int computeOffsetHeight(boolean isUserChannel)
    {
        // Returns a row's height when my grid's row count will change, and 0 otherwise. It is
        // called before the data moves, so counts are from before the move. A remove with a count
        // of 4n+1 empties the last row and gives a negative value. An add with a count of 4n opens
        // a new row and gives a positive value. Example: 9 items, 100 px rows, 20 px spacing,
        // remove gives -120.
        int offset_height = 0;
        if (isUserChannel && mMyChannelGrid.getCount() % 4 != 1)// 移出频道在 我的频道
            return offset_height;
        if (!isUserChannel && mMyChannelGrid.getCount() % 4 != 0)// 添加频道到 我的频道
            return offset_height;
        if (isUserChannel)
        {
            offset_height -= (ChannelGridDimens.ROW_SPACING + mMyChannelGrid.getChildAt(0).getHeight());
        }
        else
        {
            offset_height += (ChannelGridDimens.ROW_SPACING + mMoreChannelGrid.getChildAt(0).getHeight());
        }
        return offset_height;
    }

    /**
     * 调用保存接口
     */
    public void saveChannels()
    {
        // Nothing is saved or broadcast unless the my-channel adapter reports a change.
        if (mMyAdapter.hasChanged())
        {
            ChannelListJsonBean bean = new ChannelListJsonBean();
            if (mMyChannels == null)
            {
                bean.myChannelStr = ChannelJsonUtil.toJson(null, 0);
            }
            else
            {
                // Serializes a copy of the list; navList holds the channel ids in display order.
                ArrayList<Channel> temp = new ArrayList<Channel>(mMyChannels);
                bean.myChannelStr = ChannelJsonUtil.toJson(temp, 0);
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < temp.size(); i++)
                {
                    list.add(temp.get(i).id);
                }
                bean.navList = ChannelJsonUtil.encodeIds(list);
            }

            // 过滤活动垃圾数据
            ArrayList<Channel> garbage = mActivityChannels == null ? new ArrayList<Channel>() : new ArrayList<Channel>(mActivityChannels);
            garbage.retainAll(mMoreChannels);

            bean.activityChannelStr = ChannelJsonUtil.toJson(mActivityChannels, 2);
            bean.activityGarbage = ChannelJsonUtil.toJson(garbage, 2);
            bean.moreChannelStr = ChannelJsonUtil.toJson(mMoreChannels, 1);
            // The timestamp is in seconds.
            bean.time = System.currentTimeMillis() / 1000;
            if (ChannelManager.isCategoryFilter)
            {
                // The flag can only be turned off here: it stays true only if no add, remove or
                // reorder happened in this session.
                ChannelManager.isCategoryFilter = !mOrderChanged;
            }
            LOG.I("postChannelList", "saveChannels: " + bean.navList);
            ChannelManager.getInstance().saveBean(bean);
            // The library's channel pager (BookLibraryFragment) takes the saved list.
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(new Intent("com.torbedor.iReader.dj.guidePreference"));
        }
    }

    @Override
    public boolean onBackPress()
    {
        // Back leaves editing mode first when idle; otherwise it tries to close, which
        // saveAndClose ignores while busy. Back is always reported as handled.
        if (mMyChannelGrid != null && mMyChannelGrid.isEditing() && !this.isBusy())
            mMyChannelGrid.setEditing(false);
        else
            saveAndClose();

        return true;
    }

    public void setResultCallback(ChannelResultCallback callback)
    {
        mResultCallback = callback;
    }

    @Override
    public boolean isTranslucentStatus()
    {
        return true;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // Without arguments, the index stays 0 and no original list is compared in
            // loadChannels.
            mSelectedIndex = bundle.getInt(KEY_CURR_SELECTED, 0);
            chanelLists = bundle.getParcelableArrayList(KEY_ORIGINAL_CHANNELS);
        }
        // Inflated without a parent, so the layout's root params are not applied against the
        // container.
        mRootView = inflater.inflate(R.layout.booklibrary_window_channel_manager, null, true);
        mScrollView = (ScrollView) mRootView.findViewById(R.id.sv_channel_manager);
        mUserChannelPanel = (ViewGroup) mRootView.findViewById(R.id.rl_user_channel_grid);
        mMoreChannelPanel = (ViewGroup) mRootView.findViewById(R.id.rl_more_channel_grid);

        mEditButton = (TextView) mRootView.findViewById(R.id.tv_edit);
        mOperationTip = (TextView) mRootView.findViewById(R.id.tv_channel_operation);
        mMyChannelGrid = (DraggableGridView) mRootView.findViewById(R.id.grid_my_channel);
        mMoreChannelGrid = (MoreChannelGridView) mRootView.findViewById(R.id.grid_add_channel);
        // Stops touches from being split between children of my grid, so a second finger can't act
        // on another item during a drag.
        mMyChannelGrid.setMotionEventSplittingEnabled(false);
        mMyChannelGrid.setMotionEventSplittingEnabled(false);

        // The grids must be found before loadChannels binds the adapters to them.
        loadChannels();
        setupListeners();
        // Runs after layout, when my panel has a height, and places the more panel directly below
        // it through the top margin.
        mRootView.post(new Runnable()
        {

            @Override
            public void run()
            {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mMoreChannelPanel.getLayoutParams();
                param.topMargin = mUserChannelPanel.getHeight();
                mMoreChannelPanel.setLayoutParams(param);
            }

        });
        return mRootView;
    }

    /**
     * Enter uses a style and exit uses an animation resource.
     */
    protected int onCreateAnimation(boolean enter)
    {
        if (enter)
            return R.style.pushBottomInAnimation;
        else
            return R.anim.options_panel_exit;
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        //防止用户快速连续点击
        if (Util.inQuickClick(100) || isBusy())
        {
            // Ignored taps are still reported to analytics before returning.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        switch (parent.getId())
        {
            case R.id.grid_add_channel:
                // Starts the move; the tracking that follows runs even if animateAddChannel
                // returned early.
                animateAddChannel(parent, view, position);
                try
                {
                    EventMapData data = new EventMapData();
                    data.page_type = "all_channel";
                    data.cli_res_type = "freq";
                    data.cli_res_name = mMoreAdapter.getItem(position).name;
                    data.block_type = "tab";
                    data.block_name = "添加更多频道";
                    Util.clickEvent(data);
                }
                catch (Throwable e)
                {
                }
                break;
            case R.id.grid_my_channel:
                // 编辑状态且非固定频道时，需要将点击的频道移除我的频道并加入更多频道
                // 否则直接选中该频道并退出列表
                if (mMyChannelGrid.isEditing() && mMyAdapter.getItem(position).isEditable)
                {
                    // Removal ends the handling here; the tap doesn't select or close.
                    animateRemoveChannel(parent, view, position);
                    break;
                }
                try
                {
                    EventMapData data = new EventMapData();
                    data.page_type = "all_channel";
                    data.cli_res_type = "freq";
                    data.cli_res_name = mMyAdapter.getItem(position).name;
                    data.block_type = "tab";
                    data.block_name = "切换频道";
                    Util.clickEvent(data);
                }
                catch (Throwable e)
                {
                }
                // The tapped channel becomes the selection that saveAndClose reports to the
                // callback.
                mMyAdapter.setSelectedPosition(position);
                saveAndClose();
                break;
        }

        // Reached by every tap that was not ignored, so each is reported exactly once.
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    public boolean needsetFitsSystemWindows()
    {

        return false;
    }

    @Override
    public void onNavigationClick(View v)
    {
        // The toolbar's close icon saves and closes, like back outside editing mode.
        saveAndClose();
    }
}
