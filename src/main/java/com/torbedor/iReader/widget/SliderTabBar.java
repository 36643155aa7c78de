/*
 * Draws a pill-shaped tab bar: a rounded track and a rounded white indicator are painted beneath a
 * horizontal row of equally weighted text tabs, and the indicator slides to whichever tab is
 * chosen. Labels arrive through setItems, which rebuilds the row only when the label list differs
 * and resets selection to the first tab. A tap, selectTab or selectTabAnimated moves
 * selectedIndex, notifies the listener, then either runs a 250 ms animator that moves the
 * indicator and shifts both tabs' text colors, or jumps straight to the end state. Track bounds
 * are set in onSizeChanged, and updateIndicator derives the indicator rectangle from them, so
 * indicator placement depends on a layout having happened.
 */
package com.torbedor.iReader.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab选择器
 */
public class SliderTabBar extends FrameLayout {

    /** 滑动动画时间 */
    private static final long SWITCH_TAB_ANIM_TIME = 250;

    /**
     * tab 标题提供者
     */
    public interface TabItem {
        /** tab标题 */
        public String getLabel();
    }

    /** 轨道 **/
    private Drawable trackDrawable;
    /** 轨道滑块 **/
    private Drawable indicatorDrawable;

    /** 选中文字颜色 **/
    private int selectedTextColor;
    /** 默认文字颜色 **/
    private int normalTextColor;

    /** 上次选中的tab索引 **/
    private int previousIndex;
    /** 当前选中的tab索引 **/
    private int selectedIndex;

    /** 消息监听者 **/
    private TabSelectedListener selectionListener;

    /** 选项卡容器 **/
    private LinearLayout tabContainer;
    /** tab list **/
    private ArrayList<String> labels = new ArrayList<String>();

    /** 默认Tab高度 **/
    private int tabHeight;
    /** 默认tab最小宽度 **/
    private int tabMinWidth;

    /** indicator padding **/
    private int indicatorPadding;

    /** 点击监听 */
    private OnClickListener tabClickListener;
    /** 滑动动画 **/
    private ValueAnimator slideAnimator;

    /**
     * 默认构造器
     */
    public SliderTabBar(@NonNull Context context) {
        super(context);
        // The animator runs its value from 0 to 1; the listeners below read previousIndex and
        // selectedIndex on every frame, so those fields must already hold the new pair before
        // start().
        slideAnimator = ValueAnimator.ofFloat(0, 1);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Each tab slot is the track width minus both paddings, divided by the tab count; the
            // indicator starts at the old slot and moves by the index gap times slot width times
            // fraction. Example: track 0..308, padding 4, three tabs gives w = 100; going from tab
            // 0 to tab 2 at fraction 0.5 gives offset 100 and cx = 104, so the indicator spans
            // 104..204.
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // 改变indicator位置与大小
                if (trackDrawable != null) {
                    Rect tb = trackDrawable.getBounds();
                    int w = (tb.width() - indicatorPadding * 2) / tabContainer.getChildCount();
                    int offset = (int) ((selectedIndex - previousIndex) * w * fraction);
                    int cx = tb.left + previousIndex * w + offset + indicatorPadding;
                    indicatorDrawable.setBounds(cx, tb.top + indicatorPadding, cx + w, tb.bottom - indicatorPadding);
                    invalidate(indicatorDrawable.getBounds());
                    // 改变位置tab文字颜色
                    applyTextColor(getTabView(previousIndex), Util.getColor(fraction, selectedTextColor, normalTextColor));
                    applyTextColor(getTabView(selectedIndex), Util.getColor(fraction, normalTextColor, selectedTextColor));
                }
            }
        });
        // On end, the indicator and both tab colors are set to their final values; this also runs
        // when end() cuts a running slide short.
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                updateIndicator();
                // 改变tab文字颜色
                applyTextColor(getTabView(previousIndex), normalTextColor);
                applyTextColor(getTabView(selectedIndex), selectedTextColor);
            }
        });
        slideAnimator.setDuration(SWITCH_TAB_ANIM_TIME);
        // One listener is shared by all tabs; it finds the tapped tab by its position in the
        // container, which matches its label's index because tabs are added in list order.
        tabClickListener = new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (tabContainer != null) {
                    int pos = tabContainer.indexOfChild(v);
                    selectTab(pos);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        setupViews(context);
    }

    /**
     * 获取tab view
     * @param pos  当前索引
     * @return view
     */
    private TextView getTabView(int pos) {
        return (TextView) tabContainer.getChildAt(pos);
    }

    /**
     * 设置tab数据
     */
    public void setItems(List<? extends TabItem> items) {
        // An unchanged label list returns here, keeping the current selection, the listener and
        // the existing tab views.
        if (!hasLabelsChanged(items)) return;
        // 重置状态
        previousIndex = 0;
        selectedIndex = 0;
        labels.clear();
        // The selection listener is dropped on every rebuild, so setSelectionListener has to be
        // called again after setItems changes the labels.
        selectionListener = null;
        tabContainer.removeAllViews();
        // 添加tab
        for (TabItem item : items) {
            addTab(item.getLabel());
        }
        // Puts the indicator back on tab 0 using the slot width for the new tab count.
        updateIndicator();
    }

    /**
     * 遍历所有tab是否变化
     *
     * @return 是否变化
     */
    private boolean hasLabelsChanged(List<? extends TabItem> items) {
        // A null list is treated as empty, so null against a bar with no tabs reports no change.
        int count = items == null ? 0 : items.size();
        // 子项数量变化
        if (count != labels.size()) {
            return true;
        }
        // 遍历每一个子项数据变化
        for (int i = 0; i < count; i++) {
            String label = labels.get(i);
            String newLabel = items.get(i).getLabel();
            // Labels are compared in order with null-aware equality; the same labels in a
            // different order count as a change.
            if (label == null ? newLabel != null : !label.equals(newLabel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置tab显示数据
     * @param text    显示文字
     */
    private void addTab(String text) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setMaxLines(1);
        tab.setEllipsize(TextUtils.TruncateAt.END);
        tab.setText(text);
        // The text is 13dp and does not follow the font scale.
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        tab.setMinWidth(tabMinWidth);
        tab.setOnClickListener(tabClickListener);
        // Width 0 with weight 1 gives every tab an equal share of the row regardless of text
        // length, while setMinWidth keeps each at least 45 dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        tabContainer.addView(tab, lp);
        // 设置文字颜色
        if (selectedIndex == tabContainer.indexOfChild(tab)) {
            tab.setTextColor(selectedTextColor);
        } else {
            tab.setTextColor(normalTextColor);
        }
        labels.add(text);
    }

    /**
     * 初始化组件
     */
    private void setupViews(Context context) {
        // Sizes are converted from dp once; the track radius is half the bar height for fully
        // rounded ends, and the indicator radius is reduced by the padding so its curve follows
        // the track inset by that amount.
        indicatorPadding = Util.dipToPixel(getResources(), 2);
        tabHeight = Util.dipToPixel(getResources(), 27);
        tabMinWidth = Util.dipToPixel(getResources(), 45);
        normalTextColor = 0xFF999999;
        selectedTextColor = 0xFF333333;
        trackDrawable = Util.getShapeRoundBg(0, 0, tabHeight / 2f, 0xFFF0F0F0);
        indicatorDrawable = Util.getShapeRoundBg(0, 0, tabHeight / 2f - indicatorPadding, 0xFFFFFFFF);
        tabContainer = new LinearLayout(context);
        // The container padding equals indicatorPadding, which lines the tab text up with the
        // indicator slots that updateIndicator insets by the same amount.
        tabContainer.setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // 添加容器到bar
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, tabHeight);
        addView(tabContainer, lp);
    }

    /**
     * 重新布局滑块
     */
    private void updateIndicator() {
        if (trackDrawable != null) {
            Rect tb = trackDrawable.getBounds();
            // With no tabs the divisor would be zero, so the whole inner track width is used as a
            // single slot.
            int w = 0;
            // 计算每个tab的左右区间
            if(tabContainer.getChildCount()!=0){
                w = (tb.width() - indicatorPadding * 2) / tabContainer.getChildCount();
            }else{
                w = tb.width() - indicatorPadding * 2;
            }
            int cx = tb.left + selectedIndex * w + indicatorPadding;
            indicatorDrawable.setBounds(cx, tb.top + indicatorPadding, cx + w, tb.bottom - indicatorPadding);
            invalidate(indicatorDrawable.getBounds());
        }
    }

    /**
     * 设置tab 的文字颜色
     */
    private void applyTextColor(TextView tv, int color) {
        if (tv != null) tv.setTextColor(color);
    }

    /**
     * 标记当前选中
     *
     * @param position 选中索引
     * @param animated 是否使用滑动动画
     */
    public void selectTabAnimated(int position, boolean animated) {
        // Re-selecting the current tab does nothing and fires no callback. The index is not
        // range-checked; getChildAt returns null for a missing child and applyTextColor ignores
        // null.
        if (position != selectedIndex) {
            previousIndex = selectedIndex;
            selectedIndex = position;
            // The listener is called before the indicator moves, so it sees the new indices while
            // the old tab still looks selected.
            dispatchTabSelected(previousIndex, selectedIndex);
            if (animated) {
                // Ending a running slide first fires onAnimationEnd with the already-updated
                // indices, then the new slide starts from 0.
                if (slideAnimator.isRunning()) {
                    slideAnimator.end();
                }
                slideAnimator.start();
            } else {
                updateIndicator();
                // 改变tab文字颜色
                applyTextColor(getTabView(previousIndex), normalTextColor);
                applyTextColor(getTabView(selectedIndex), selectedTextColor);
            }
        }
    }

    /**
     * 选中回调事件
     */
    private void dispatchTabSelected(int previousIndex, int selectedIndex) {
        TabSelectedListener listener = selectionListener;
        if (listener != null) {
            listener.onTabSelected(previousIndex, selectedIndex);
        }
    }

    /**
     * 设置监听
     */
    public void setSelectionListener(TabSelectedListener listener) {
        selectionListener = listener;
    }

    public void selectTab(int index) {
        selectTabAnimated(index, true);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Painting the track and indicator just before the container puts them under the tab text;
        // drawChild runs for each child, and only the container triggers this.
        if (child == tabContainer) {
            // 混合绘制层；背景
            if (trackDrawable != null) trackDrawable.draw(canvas);
            // 滑块
            if (indicatorDrawable != null) indicatorDrawable.draw(canvas);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (trackDrawable != null) {
            // The track spans the padded width and is exactly tabHeight tall from the top padding,
            // matching the container's fixed height.
            trackDrawable.setBounds(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getPaddingTop() + tabHeight);
            updateIndicator();
        }
    }

    /**
     * tab 切换时消息监听
     */
    public interface TabSelectedListener {

        /**
         * tab选中变化回调
         */
        public void onTabSelected(int previousIndex, int selectedIndex);
    }

}
