/*
 * Builds one TextView per pager page in a horizontal LinearLayout and keeps that row in step with
 * the ViewPager through a page change listener. Swipe callbacks record the page at the left and
 * the fraction moved toward the next page, scroll the strip so that the point between the two tabs
 * is centred, and redraw. A settled selection restyles the tabs. Each frame draws the indicator,
 * the red points and the optional right fade over the children. Tab texts are read only when the
 * tabs are rebuilt, so a tab provider set after setViewPager shows only after
 * notifyDataSetChanged.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.tools.Util;

/**
 * The book library's channel tabs: one text tab per page of a ViewPager, scrolled so that the
 * selected tab stays in view, with an indicator under the selected tab, a red point on the tabs
 * the red point provider names, and optionally a fade-out band at the right edge (where the
 * folded search icon sits).
 */
public class TabStripView extends HorizontalScrollView {

    /**
     * Receives the strip and the tapped index; once a listener is set, the tap no longer switches
     * the pager by itself.
     */
    public interface OnTabClickListener {
        void onTabClick(TabStripView tab, int position);
    }

    /** The text of the tab at position. */
    public interface TabProvider {
        String getTab(int position);
    }

    /** Whether the tab at position shows a red point. */
    public interface RedPointProvider {
        boolean hasRedPoint(int position);
    }

    /**
     * The single row that holds every tab; a child's index equals its page index, which
     * scrollToTab, drawIndicator and drawRedPoints all rely on.
     */
    private final LinearLayout mTabsLayout;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paints the fade band; with DST_OUT it does not add colour but erases what is already drawn
     * in proportion to its own alpha.
     */
    private final Paint mShaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager mViewPager;
    private TabProvider mTabProvider;
    private RedPointProvider mRedPointProvider;
    private OnTabClickListener mOnTabClickListener;

    /**
     * Unselected tabs use the selected grey at half alpha (0x80); the selected colour also gives
     * the indicator its starting colour.
     */
    private int mTextTabColor = 0x80333333;
    private int mTextTabSelectedColor = 0xFF333333;
    /**
     * Sizes in px, converted from 15sp and 18sp in the constructor.
     */
    private float mTextTabSize;
    private float mTextTabSelectedSize;
    private int mIndicatorHeight;
    /**
     * The indicator is a bar of fixed width (16dp by default), not the width of its tab.
     */
    private int mIndicatorWidth;
    private int mIndicatorBottomOffset;
    private android.view.animation.Interpolator mIndicatorInterpolator;
    private boolean mShowCoverEnabled;
    private int mRightTransparentShaderWidth;
    private int mRedPointRadius;

    /**
     * The page last selected; it decides the text styles and where the strip scrolls after a
     * rebuild.
     */
    private int mSelectedPosition;
    /**
     * The page at the left of the current swipe and the fraction (0 up to 1) moved toward the next
     * page; the indicator slides by these, not by mSelectedPosition.
     */
    private int mScrollPosition;
    private float mScrollOffset;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The values are stored before scrolling so that the redraw requested next draws the
            // indicator at the same point.
            mScrollPosition = position;
            mScrollOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Only the styles change here; the scroll has already followed the swipe through
            // onPageScrolled.
            mSelectedPosition = position;
            updateTabStyles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public TabStripView(Context context) {
        this(context, null);
    }

    public TabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to at least the strip's width when the tabs together are narrower.
        setFillViewport(true);
        setWillNotDraw(false);
        mTabsLayout = new LinearLayout(context);
        mTabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Defaults are 15sp text, 18sp selected text, a 3dp by 16dp indicator and 3dp red points,
        // all converted to px here.
        mTextTabSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        mTextTabSelectedSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mIndicatorHeight = Util.dipToPixel2(3);
        mIndicatorWidth = Util.dipToPixel2(16);
        mRedPointRadius = Util.dipToPixel2(3);
        mIndicatorPaint.setColor(mTextTabSelectedColor);
        mRedPointPaint.setColor(Color.RED);
        mShaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so that its swipes no longer move this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            // Starts at the pager's current page with no offset, so the indicator sits under that
            // tab before any swipe.
            mSelectedPosition = viewPager.getCurrentItem();
            mScrollPosition = mSelectedPosition;
            mScrollOffset = 0;
        }
        notifyDataSetChanged();
    }

    /** Makes the tabs anew from the pager's pages. */
    public void notifyDataSetChanged() {
        // Rebuilds from scratch; with no pager or no adapter the strip ends up with no tabs.
        mTabsLayout.removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = Util.dipToPixel2(10);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            // 10dp on each side; drawRedPoints places its points inside this right padding.
            tab.setPadding(padding, 0, padding, 0);
            tab.setText(getTabContent(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTabClickListener != null) {
                        mOnTabClickListener.onTabClick(TabStripView.this, position);
                    } else if (mViewPager != null) {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            // New tabs take the flag last given to setTabIsClick, so a rebuild keeps tabs disabled
            // while editing.
            tab.setClickable(mTabsClickable);
            mTabsLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
        // Posted because the new tabs have no position or width until layout; scrolling now would
        // read zeros.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(mSelectedPosition, 0);
            }
        });
    }

    /** The text of the tab at position: the tab provider's, else the page title. */
    public String getTabContent(int position) {
        // The provider is called without a bounds check and takes precedence over page titles.
        if (mTabProvider != null) {
            return mTabProvider.getTab(position);
        }
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        // With no adapter or an out-of-range position the text is "" rather than an error, and a
        // null page title also becomes "".
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            CharSequence title = adapter.getPageTitle(position);
            return title == null ? "" : title.toString();
        }
        return "";
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabsLayout.getChildAt(i);
            boolean selected = i == mSelectedPosition;
            tab.setTextColor(selected ? mTextTabSelectedColor : mTextTabColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mTextTabSelectedSize : mTextTabSize);
            // Bold is used only for the selected tab and only while show cover is enabled; every
            // other case uses the default face.
            tab.setTypeface(selected && mShowCoverEnabled ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        invalidate();
    }

    /** Scrolls so that the tab at position (moved on by offset toward the next) is centred. */
    private void scrollToTab(int position, float offset) {
        // Does nothing on an empty strip or an out-of-range page.
        if (position < 0 || position >= mTabsLayout.getChildCount()) {
            return;
        }
        View tab = mTabsLayout.getChildAt(position);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        // Example: a tab at 200 px that is 100 px wide has its centre at 250; the next tab at 300
        // px that is 80 px wide has its centre at 340; at offset 0.5 the centre becomes 295.
        if (offset > 0 && position + 1 < mTabsLayout.getChildCount()) {
            View next = mTabsLayout.getChildAt(position + 1);
            center += (next.getLeft() + next.getWidth() / 2f - center) * offset;
        }
        // With that centre of 295 in a 360 px strip this scrolls to 115; HorizontalScrollView
        // clamps the value to the range the tab row allows.
        scrollTo((int) (center - getWidth() / 2f), 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean fade = mRightTransparentShaderWidth > 0;
        // The layer covers the visible window in content coordinates (the canvas is already
        // shifted by the scroll), so drawing from getScrollX() lines up with what is on screen.
        int saved = fade ? canvas.saveLayer(getScrollX(), 0, getScrollX() + getWidth(), getHeight(), null) : -1;
        super.dispatchDraw(canvas);
        // The indicator and red points are drawn inside the layer and before the band, so they
        // fade with the tabs.
        drawIndicator(canvas);
        drawRedPoints(canvas);
        if (fade) {
            float right = getScrollX() + getWidth();
            float left = right - mRightTransparentShaderWidth;
            // Transparent at the band's left and black at the strip's right edge, so DST_OUT
            // removes nothing where the band starts and everything at the edge; it is rebuilt each
            // frame because the band moves with the scroll.
            mShaderPaint.setShader(new LinearGradient(left, 0, right, 0, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
            canvas.drawRect(left, 0, right, getHeight(), mShaderPaint);
            // Composites the faded layer back onto the view's canvas.
            canvas.restoreToCount(saved);
        }
    }

    private void drawIndicator(Canvas canvas) {
        // A height of 0 hides the indicator, and an empty strip or an out-of-range page draws
        // nothing.
        if (mIndicatorHeight <= 0 || mScrollPosition < 0 || mScrollPosition >= mTabsLayout.getChildCount()) {
            return;
        }
        View tab = mTabsLayout.getChildAt(mScrollPosition);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        if (mScrollOffset > 0 && mScrollPosition + 1 < mTabsLayout.getChildCount()) {
            View next = mTabsLayout.getChildAt(mScrollPosition + 1);
            // With no interpolator the raw swipe fraction is used, so the indicator moves in step
            // with the pager.
            float offset = mIndicatorInterpolator == null ? mScrollOffset : mIndicatorInterpolator.getInterpolation(mScrollOffset);
            center += (next.getLeft() + next.getWidth() / 2f - center) * offset;
        }
        // Example: on a 48 px strip with a bottom offset of 4 and a height of 6, the bar spans y
        // 38 to 44, centred on the tab centre.
        canvas.drawRect(center - mIndicatorWidth / 2f, getHeight() - mIndicatorBottomOffset - mIndicatorHeight,
                center + mIndicatorWidth / 2f, getHeight() - mIndicatorBottomOffset, mIndicatorPaint);
    }

    private void drawRedPoints(Canvas canvas) {
        if (mRedPointProvider == null) {
            return;
        }
        for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
            // The provider is asked on every draw, so any invalidate shows its current answers.
            if (mRedPointProvider.hasRedPoint(i)) {
                View tab = mTabsLayout.getChildAt(i);
                // x is the middle of the tab's right padding (5dp in from the edge with the 10dp
                // padding), and y is a quarter of the strip's height below the tab's top.
                canvas.drawCircle(tab.getRight() - tab.getPaddingRight() / 2f,
                        tab.getTop() + getHeight() / 4f, mRedPointRadius, mRedPointPaint);
            }
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    public void setTabProvider(TabProvider provider) {
        mTabProvider = provider;
    }

    public void setRedPointProvider(RedPointProvider provider) {
        mRedPointProvider = provider;
        invalidate();
    }

    /** Asks the red point provider again. */
    public void invalidateRedPoint() {
        invalidate();
    }

    public int getTextTabColor() {
        return mTextTabColor;
    }

    public void setTextTabColor(int color) {
        mTextTabColor = color;
        // Restyles the tabs that exist now; tabs built later read the field directly.
        updateTabStyles();
    }

    public int getSelectedTextTabColor() {
        return mTextTabSelectedColor;
    }

    public void setTextTabSelectedColor(int color) {
        mTextTabSelectedColor = color;
        updateTabStyles();
    }

    /** px */
    public void setTextTabSize(int size) {
        mTextTabSize = size;
        updateTabStyles();
    }

    /** px */
    public void setTextTabSelectedSize(int size) {
        mTextTabSelectedSize = size;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    /** The indicator follows the pager's scroll offset in proportion (a LinearInterpolator). */
    public void setIndicatorInterpolatorLinear() {
        // Replaces any earlier interpolator; the indicator position is read from it on the next
        // draw.
        mIndicatorInterpolator = new android.view.animation.LinearInterpolator();
        invalidate();
    }

    /** px between the indicator and the strip's bottom edge. */
    public void setIndicatorBottomOffset(int offset) {
        mIndicatorBottomOffset = offset;
        invalidate();
    }

    /** px; 0 hides the indicator. */
    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    /** The selected tab's text is set in bold over the others. */
    public void setShowCoverEnabled(boolean enabled) {
        mShowCoverEnabled = enabled;
        updateTabStyles();
    }

    /** Width in px of the band at the right edge where the tabs fade out; 0 for none. */
    public void setRightTransparentShaderWidth(int width) {
        mRightTransparentShaderWidth = width;
        invalidate();
    }

    /** Whether a click on a tab does anything (off while the page below is being edited). */
    public void setTabIsClick(boolean clickable) {
        // Applies to the tabs that exist now, and through mTabsClickable to tabs built later by
        // notifyDataSetChanged.
        mTabsClickable = clickable;
        for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
            mTabsLayout.getChildAt(i).setClickable(clickable);
        }
    }

    private boolean mTabsClickable = true;

    /** How far the strip is scrolled, to keep over a rebuild of the page. */
    public int getTabScrollX() {
        // The value getMScrollX gives, which setMScrollX can restore.
        return getMScrollX();
    }

    public int getMScrollX() {
        return getScrollX();
    }

    public void setMScrollX(final int scrollX) {
        // Posted so that the scroll happens after layout, when the row is wide enough for scrollTo
        // to reach the saved value.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(scrollX, 0);
            }
        });
    }
}
