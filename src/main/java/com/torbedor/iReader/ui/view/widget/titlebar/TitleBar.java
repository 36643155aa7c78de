package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.cata.zyts.theme.ThemeColors;

/**
 * A screen's title bar: a navigation (back) button at the start and a title, at the start or in
 * the middle. Immersive, it leaves room for the status bar above it, and can paint that room in
 * the status bar colour.
 */
public class TitleBar extends FrameLayout {
    private final ImageView navigationView;
    private final TextView titleView;
    private final Paint statusPaint = new Paint();
    private boolean immersive;
    private boolean drawStatusCover;
    private int statusBarHeight;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        int barHeight = dp(48);
        navigationView = new ImageView(context);
        navigationView.setScaleType(ImageView.ScaleType.CENTER);
        navigationView.setVisibility(GONE);
        addView(navigationView, new LayoutParams(barHeight, barHeight, Gravity.START | Gravity.BOTTOM));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.START | Gravity.BOTTOM);
        titleParams.leftMargin = dp(16);
        addView(titleView, titleParams);
        setMinimumHeight(barHeight);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The title at the start, after the navigation button. */
    public void setTitle(String title) {
        titleView.setText(title);
        LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
        lp.gravity = Gravity.START | Gravity.BOTTOM;
        lp.leftMargin = navigationView.getVisibility() == VISIBLE ? navigationView.getLayoutParams().width : dp(16);
        titleView.setLayoutParams(lp);
    }

    /** The title in the middle of the bar. */
    public void setTitleCenter(String title) {
        titleView.setText(title);
        LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.leftMargin = 0;
        titleView.setLayoutParams(lp);
    }

    public void setNavigationIcon(Drawable icon) {
        navigationView.setImageDrawable(icon);
        navigationView.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setNavigationIcon(int resId) {
        setNavigationIcon(resId == 0 ? null : getContext().getResources().getDrawable(resId));
    }

    /** The standard back arrow. */
    public void setNavigationIconDefault() {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.homeAsUpIndicator, value, true)
                && value.resourceId != 0) {
            navigationView.setImageResource(value.resourceId);
        } else {
            navigationView.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        }
        navigationView.setVisibility(VISIBLE);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        navigationView.setOnClickListener(listener);
    }

    /** immersive: the bar is drawn under the status bar, so it leaves room for it on top. */
    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
        setPadding(getPaddingLeft(), immersive ? statusBarHeight : 0, getPaddingRight(), getPaddingBottom());
    }

    /** Paints the room left for the status bar in the status bar colour. */
    public void enableDrawStatusCover(boolean enable) {
        drawStatusCover = enable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (immersive && drawStatusCover && statusBarHeight > 0) {
            statusPaint.setColor(ThemeColors.getStatusBarColor());
            canvas.drawRect(0, 0, getWidth(), statusBarHeight, statusPaint);
        }
    }
}
