/*
 * A Toolbar that shows its title in its own centred single-line TextView instead of the built-in
 * title. It can pad itself below the status bar and paint that strip, and it has helpers for
 * centred and right-hand custom views. onThemeChanged reapplies the strip colour, a tint over
 * icons, menu icons and text children, and the background. setTintColor and setTitleTextColor keep
 * titleView in step with the built-in title.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.theme.ThemeColors;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.titlebar.ITitlebarMenu;

public class ZYToolbar extends Toolbar implements OnThemeChangedListener {

    private TextView titleView;
    private Toolbar.LayoutParams titleLayoutParams;
    private Drawable originalNavigationIcon;
    private boolean hasCustomBackground;
    private Drawable customBackground;
    /**
     * Together with statusBarPadding, controls the strip painted in dispatchDraw;
     * setDrawBottomLine changes it and redraws.
     */
    private boolean drawBottomLine = true;
    private Paint paint;
    private boolean statusBarPadding;
    private int statusBarHeight;
    /**
     * Holds a title given to setTitle(CharSequence) before titleView exists, such as during the
     * superclass constructor; initTitleView applies it once the view is built.
     */
    private CharSequence pendingTitle;

    /**
     * Paints the strip even when the theme does not ask for a status bar cover.
     */
    private boolean alwaysShowLine;

    public ZYToolbar(Context context) {
        super(context);
        init(context, null);
    }

    public ZYToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ZYToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void initTitleView() {
        titleView = new TextView(getContext());
        titleView.setTextColor(getResources().getColorStateList(R.color.color_text));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F);
        // The layout params are set before addView, so the title is added with centred Toolbar
        // params rather than default ones.
        updateTitleLayout();
        addView(titleView);
        titleView.setText(pendingTitle);
    }


    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        // This paint colours the status bar strip; setDividerColor and onThemeChanged recolour the
        // same paint.
        paint.setColor(ThemeColors.getStatusBarColor());
        initTitleView();
    }


    /**
     * Reads the menu at call time, so the title width follows menu changes only when
     * updateTitleLayout next runs, from setTitle or initTitleView.
     */
    private boolean hasVisibleMenuItems() {
        return getMenu().hasVisibleItems();
    }

    private void updateTitleLayout() {
        // The params are created once and reused; later calls only change the width.
        if (titleLayoutParams == null) {
            titleLayoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER;
        }
        // With visible menu items, the title takes the whole available width and its text is
        // centred by the TextView's own gravity. Otherwise it wraps its text and is placed by the
        // CENTER layout gravity.
        if (hasVisibleMenuItems()) {
            titleLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            titleLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        titleView.setLayoutParams(titleLayoutParams);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the strip paints over anything in the top statusBarHeight
        // pixels.
        super.dispatchDraw(canvas);
        if (drawBottomLine && statusBarPadding) {
            // The rectangle spans x from 0 to getRight() and y from 0 to statusBarHeight, for
            // example 0 to 72 px with a 72 px status bar.
            if (ThemeColors.needStatusBarCover() || alwaysShowLine) {
                canvas.drawRect(0, 0, getRight(), statusBarHeight, paint);
            }
        }


    }

    @Override
    public Drawable getNavigationIcon() {
        return super.getNavigationIcon();
    }

    public void addCenterView(View view) {
        // 200 dip wide and as tall as the general title bar height, centred in the bar.
        int barHeight = (int) APP.getResources().getDimension(R.dimen.general_titlebar_height);
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(Util.dipToPixel(getContext(), 200), barHeight);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        addView(view, params);
    }

    public void setTintColor(@ColorInt int color) {
        // mutate gives the icon its own state, so the colour filter doesn't spread to other users
        // of the same drawable resource.
        originalNavigationIcon = getNavigationIcon();
        if (originalNavigationIcon != null) {
            originalNavigationIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        setTitleTextColor(color);
        if (getMenu() != null && getMenu().size() > 0) {
            for (int i = 0; i < getMenu().size(); i++) {
                Drawable icon = getMenu().getItem(i).getIcon();
                if (icon != null) {
                    icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        // Custom children are tinted too: TextViews, including titleView, take the colour as text,
        // and ITitlebarMenu views get it as a colour filter. Other views are left unchanged.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view != null) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(color);
                } else if (view instanceof ITitlebarMenu) {
                    ((ITitlebarMenu) view).setColorFilter(color);
                }
            }
        }
    }


    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    public void setStatusBarPadding(boolean state) {
        // Returns early when nothing changes, so the height below isn't adjusted twice for the
        // same state.
        if (this.statusBarPadding == state) {
            return;
        }

        this.statusBarPadding = state;
        ViewGroup.LayoutParams params = getLayoutParams();
        int previousHeight = statusBarHeight;
        if (statusBarPadding) {
            statusBarHeight = Util.getStatusBarHeight();
        } else {
            statusBarHeight = 0;
        }
        // Needs layout params already set. E.g. height 144 px with a 72 px status bar becomes 216
        // px. Turning padding off removes the height added before.
        params.height += statusBarHeight - previousHeight;

        // The top padding pushes the content below the status bar area that dispatchDraw may
        // paint.
        setPadding(0, statusBarHeight, 0, 0);
    }

    public void setTitleFakeBold(boolean isFakeBold) {
        if (titleView != null) {
            titleView.getPaint().setFakeBoldText(isFakeBold);
        }
    }

    public void applyStatusBarPadding(boolean immersive) {
        // Acts only when not immersive. The height then becomes statusBarHeight alone rather than
        // bar plus status bar: for example 72 px with padding on, and 0 with it off.
        if (!immersive) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (statusBarPadding) {
                statusBarHeight = Util.getStatusBarHeight();
            } else {
                statusBarHeight = 0;
            }
            params.height = statusBarHeight;
            setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public void setAlwaysShowLine(boolean show) {
        this.alwaysShowLine = show;
    }

    public void addViewWithParams(View v, LayoutParams params) {
        v.setLayoutParams(params);
        addView(v, params);
    }

    /** Shows the back arrow at the left (true), or no navigation icon. */
    public void setHomeAsUpEnabled(boolean enabled) {
        setNavigationIcon(enabled ? getResources().getDrawable(R.drawable.ic_nav_back_new) : null);
    }

    /** The view at the right replaces the one set before; null leaves none. */
    public void setRightView(View view) {
        // Removing the previous view first means repeated calls replace the right view rather than
        // stacking views.
        if (rightView != null) {
            removeView(rightView);
        }
        rightView = view;
        if (view != null) {
            addRightView(view);
        }
    }

    /**
     * The last view added through setRightView, kept so the next call can remove it.
     */
    private View rightView;

    public void addRightView(View view) {
        int barHeight = (int) APP.getResources().getDimension(R.dimen.general_titlebar_height);
        // A square as wide and tall as the general title bar height, placed at the right by its
        // layout gravity.
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(barHeight, barHeight);
        params.gravity = Gravity.RIGHT;
        view.setLayoutParams(params);
        addView(view, params);
    }

    public void setDrawBottomLine(boolean drawBottomLine) {
        this.drawBottomLine = drawBottomLine;
        invalidate();
    }

    public void setCustomBackground(Drawable customBackground) {
        this.customBackground = customBackground;
        // Once set, the flag stays true, so onThemeChanged keeps reapplying this drawable instead
        // of the theme's title bar background.
        hasCustomBackground = true;
        setBackgroundDrawable(customBackground);
    }

    @Override
    public void onThemeChanged(boolean isTranslate) {
        paint.setColor(ThemeColors.getStatusBarColor());
        // The tint comes from the theme's title colour; through setTintColor it also resets the
        // title text, the icons and the text children.
        setTintColor(ThemeManager.getInstance().getColor(R.color.theme_title_color));
        setBackgroundDrawable(hasCustomBackground ? customBackground : ThemeUtil.getTitleBarBackground());
        invalidate();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before initTitleView has run, the title is held until the view exists. Afterwards the
        // title width is recomputed from the menu before the text is set.
        if (titleView == null) {
            pendingTitle = title;
            return;
        }
        updateTitleLayout();
        titleView.setText(title);
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        // Applied to both the built-in title and titleView; the null check covers calls made
        // before titleView exists.
        super.setTitleTextAppearance(context, resId);
        if (titleView != null) {
            titleView.setTextAppearance(context, resId);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    @Override
    public void setTitle(int resId) {
        // Recomputes the title width, then resolves the resource text and shows it in titleView.
        updateTitleLayout();
        titleView.setText(getResources().getText(resId));
    }

}
