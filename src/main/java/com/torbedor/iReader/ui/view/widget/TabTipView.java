/*
 * Draws one bottom-bar tab as a custom View: an icon that swaps between a normal and a selected
 * drawable, a label under it, an optional small rounded marker over the icon and an optional badge
 * pill near the top. Callers set content through the setters, and most of them call invalidate so
 * that onDraw repaints from the shared fields. setSelected records the selection and, on
 * selection, runs a two-step scale animation whose frames write the scale field and redraw.
 * onThemeChanged reloads colours and id-based drawables from ThemeManager, and currentColor picks
 * the label colour from the selected flag, tabState and the special-tab case.
 */
package com.torbedor.iReader.ui.view.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

public class TabTipView extends View implements OnThemeChangedListener {

    private String text;
    private String badgeText;
    private int tabType;
    private int normalDrawableId;
    private int selectedDrawableId;
    private boolean hasIndicator;
    private Paint accentPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint indicatorPaint;
    private Paint badgePaint;
    /**
     * Index 0 holds the unselected icon and index 1 the selected one; onDraw picks by
     * selectedState, so the slot it picks must be filled before a draw that gets past the text
     * check.
     */
    private Drawable[] drawables = new Drawable[2];
    private int tipHeight;
    private int tipWidth;
    /**
     * Read only by currentColor while selected: 1 picks colors[2], 2 picks colors[3], any other
     * value picks colors[1].
     */
    private int tabState;
    private Rect badgeTextBounds;

    private Rect textBounds = new Rect();
    private Rect bgBounds = new Rect();

    /**
     * Palette from ThemeManager: 0 is unselected text, 1 is the default selected text, and 2 and 3
     * are the alternatives chosen by tabState or the special tab.
     */
    private int[] colors = new int[4];

    /**
     * Fixed pixel sizes converted from dp once at construction; onDraw uses them for the icon box,
     * marker offsets and badge padding.
     */
    private int strokeWidth = Util.dipToPixel2(getContext(), 1);
    private int smallGap = Util.dipToPixel2(getContext(), 2);
    private int padding = Util.dipToPixel2(getContext(), 3);
    private int gap = Util.dipToPixel2(getContext(), 4);
    private int indicatorOffset = Util.dipToPixel2(getContext(), 6);
    private int tipPadding = Util.dipToPixel2(getContext(), 10);
    private int indicatorSize = Util.dipToPixel2(getContext(), 12);
    private int indicatorInset = Util.dipToPixel2(getContext(), 8);

    /**
     * Badge background, replaceable through setTipDrawable; its bounds are reset on every badge
     * draw.
     */
    private Drawable tipDrawable = APP.getResources().getDrawable(R.drawable.bg_shape_main_tab_tips);
    /**
     * Marker shapes: the small one is used on a normal tab and the large one on the special tab,
     * differing only in the 4.0f versus 6.0f argument.
     */
    private Drawable roundBgSmall = Util.getShapeRoundBg(strokeWidth, Color.WHITE, Util.dipToPixel4(4.0f), 0xFFFB7D2C);
    private Drawable roundBgLarge = Util.getShapeRoundBg(strokeWidth, Color.WHITE, Util.dipToPixel4(6.0f), 0xFFFB7D2C);

    /**
     * Zoom applied to the icon, marker and badge in onDraw; 1 means unscaled, and both animators
     * write it on each frame.
     */
    private float scale = 1f;

    private ValueAnimator enterAnimator = new ValueAnimator();
    private ValueAnimator settleAnimator = new ValueAnimator();

    /**
     * Kept so that a new selection can cancel a sequence that is still running.
     */
    private AnimatorSet animatorSet;

    private boolean selectedState;

    public TabTipView(Context context, int tabType) {
        super(context);
        this.tabType = tabType;
        initPaints();
    }

    /**
     * Called once from initPaints, so every selection reuses these two animators and listeners; in
     * sequence, enter runs 0.6 to 1 to 0.8 over 200 ms and settle runs 0.8 to 1 over 150 ms, a 350
     * ms pop that ends at scale 1.
     */
    private void initAnimators() {
        enterAnimator.setFloatValues(0.6f, 1f, 0.8f);
        enterAnimator.setDuration(200);
        enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        settleAnimator.setFloatValues(0.8f, 1f);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * Special layout and colour apply only to tabType 2 while MainTabConfig.welfareIconAlt is on.
     */
    private boolean isSpecialTab() {
        return tabType == 2 && MainTabConfig.welfareIconAlt;
    }

    private void initPaints() {
        setClickable(true);

        colors[0] = ThemeManager.getInstance().getColor(R.color.bottom_tab_color);
        colors[1] = ThemeManager.getInstance().getColor(R.color.theme_color_tab_select);
        colors[2] = ThemeManager.getInstance().getColor(R.color.color_FB7D2C);
        colors[3] = ThemeManager.getInstance().getColor(com.kwad.sdk.R.color.white);

        textPaint.setTextSize(Util.dipToPixel2(getContext(), 11));
        textPaint.setAntiAlias(true);

        accentPaint.setColor(getResources().getColor(R.color.color_FB7D2C));
        accentPaint.setAntiAlias(true);

        tipHeight = Util.dipToPixel2(getContext(), 26);
        tipWidth = Util.dipToPixel2(getContext(), 30);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(colors[0]);

        badgePaint = new TextPaint();
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setAntiAlias(true);
        badgePaint.setTextSize(Util.sp2px(APP.getAppContext(), 8.0f));
        badgePaint.setColor(Color.WHITE);
        badgePaint.setTextAlign(Paint.Align.CENTER);
        badgeTextBounds = new Rect();
        initAnimators();
    }

    /**
     * Example: a selected tab with tabState 2 returns colors[3], and with tabState 0 it returns
     * colors[1]; a selected special tab returns colors[2] whatever tabState is; any unselected tab
     * returns colors[0].
     */
    private int currentColor() {
        if (selectedState) {
            if (isSpecialTab()) {
                return colors[2];
            }
            switch (tabState) {
                case 1:
                    return colors[2];
                case 2:
                    return colors[3];
                default:
                    return colors[1];
            }
        }
        return colors[0];
    }

    @Override
    public boolean isSelected() {
        return selectedState;
    }

    public String getText() {
        return text;
    }

    public boolean isIndicatorShown() {
        return hasIndicator;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public boolean isIndicatorVisible() {
        return hasIndicator;
    }

    public void setNormalColor(int color) {
        colors[0] = color;
    }

    public void setTabState(int tabState) {
        this.tabState = tabState;
        invalidate();
    }

    /**
     * Sets the paint colour at once, but onDraw sets it again from currentColor on every draw.
     */
    public void setTextAndState(String newText, int state) {
        this.text = newText;
        this.tabState = state;
        textPaint.setColor(currentColor());
        invalidate();
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setTipDrawable(Drawable tipDrawable) {
        this.tipDrawable = tipDrawable;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        invalidate();
    }

    /**
     * Storing the ids is what lets onThemeChanged reload these two drawables for a new theme.
     */
    public void setDrawableIds(int normalDrawableId, int selectedDrawableId) {
        this.normalDrawableId = normalDrawableId;
        this.selectedDrawableId = selectedDrawableId;
        drawables[0] = ThemeManager.getInstance().getDrawable(normalDrawableId);
        drawables[1] = ThemeManager.getInstance().getDrawable(selectedDrawableId);
        invalidate();
    }

    public void setDrawables(Drawable normal, Drawable selected) {
        drawables[0] = normal;
        drawables[1] = selected;
        invalidate();
    }

    public String getTipLabel() {
        return badgeText;
    }

    public void setIndicatorShown(boolean indicatorShown) {
        this.hasIndicator = indicatorShown;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setText supplies a label, since every layout below measures the
        // text.
        if (drawables.length == 0 || text == null) return;

        Drawable drawable = drawables[selectedState ? 1 : 0];

        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int left, top, right, bottom;
        Drawable indicator;

        // Special tab: the icon is a tipWidth square centred horizontally and gap below the top;
        // the large marker's right edge is indicatorOffset past where a tipHeight-wide icon would
        // end, and its top uses the normal centring minus strokeWidth.
        if (isSpecialTab()) {
            bgBounds.left = (getWidth() - tipWidth) / 2;
            bgBounds.top = gap;
            bgBounds.right = (getWidth() + tipWidth) / 2;
            bgBounds.bottom = bgBounds.top + tipWidth;

            top = (getHeight() - tipHeight - textBounds.height() - padding) / 2 - strokeWidth;
            right = (getWidth() - tipHeight) / 2 + tipHeight + indicatorOffset;
            left = right - indicatorSize;
            bottom = top + indicatorSize;

            indicator = roundBgLarge;
        } else {
            // Normal tab: the icon and label are centred as one block. Taking the dp sizes as
            // pixels, a 100x80 view with a 10 px label gives top = (80 - 26 - 10 - 3) / 2 = 20, so
            // the icon spans 37..63 by 20..46.
            bgBounds.left = (getWidth() - tipHeight) / 2;
            bgBounds.top = (getHeight() - tipHeight - textBounds.height() - padding) / 2;
            bgBounds.right = (getWidth() - tipHeight) / 2 + tipHeight;
            bgBounds.bottom = bgBounds.top + tipHeight;

            // The small marker sits at the icon's top-right corner, its right edge strokeWidth
            // past the icon and its side indicatorInset long.
            top = bgBounds.top;
            right = bgBounds.right + strokeWidth;
            left = right - indicatorInset;
            bottom = top + indicatorInset;
            indicator = roundBgSmall;
        }

        // textBounds is reused as the label origin: the label is centred horizontally, and the
        // baseline is padding below the icon, pushed down by the negative ascent so the glyph tops
        // start there (49 minus ascent in the example above).
        textBounds.left = (getWidth() - textBounds.width()) / 2;
        textBounds.top = (int) (bgBounds.bottom + padding - textPaint.ascent());

        textPaint.setColor(currentColor());
        canvas.drawText(text, textBounds.left, textBounds.top, textPaint);

        // The label was drawn before this scale, so only the icon, marker and badge zoom around
        // the view centre during the animation.
        canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);

        drawable.setBounds(bgBounds);
        drawable.draw(canvas);

        if (hasIndicator && indicator != null) {
            indicator.setBounds(left, top, right, bottom);
            indicator.draw(canvas);
        }

        // 底部Tab显示角标信息
        if (!isSelected() && !TextUtils.isEmpty(badgeText)) {
            badgePaint.getTextBounds(badgeText, 0, badgeText.length(), badgeTextBounds);
            // The pill's left edge is the view centre, and it grows right by the text width plus
            // tipPadding; its bottom is measured from 0, not from top1. Example: 20x6 px text,
            // tipPadding 10 and centre 50 give 50..80 by 2..16.
            int left1 = getWidth() / 2;
            int top1 = smallGap;
            int right1 = left1 + badgeTextBounds.width() + tipPadding;
            int bottom1 = badgeTextBounds.height() + tipPadding;
            // 绘制背景View
            Rect tipRect = new Rect(left1, top1, right1, bottom1);
            tipDrawable.setBounds(tipRect);
            tipDrawable.draw(canvas);
            // 绘制文本
            Paint.FontMetrics fontMetrics = badgePaint.getFontMetrics();
            // The midpoint of the rect minus the midpoint of the font's top and bottom metrics
            // centres the glyphs vertically; Align.CENTER with centerX centres them horizontally.
            float baseline = (tipRect.bottom + tipRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(badgeText, tipRect.centerX(), baseline, badgePaint);
        }
    }

    @Override
    public void onThemeChanged(boolean isNightMode) {
        // Reloads from the stored ids when they are set; drawables passed to setDrawables without
        // ids are kept. colors[2] and colors[3] are not refreshed.
        if (normalDrawableId != 0) {
            drawables[0] = ThemeManager.getInstance().getDrawable(normalDrawableId);
        }
        if (selectedDrawableId != 0) {
            drawables[1] = ThemeManager.getInstance().getDrawable(selectedDrawableId);
        }

        colors[0] = ThemeManager.getInstance().getColor(R.color.bottom_tab_color);
        colors[1] = ThemeManager.getInstance().getColor(R.color.theme_color_tab_select);

        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        // An unchanged press state returns early, so no redraw is requested for it.
        if (isPressed() == pressed) return;

        super.setPressed(pressed);

        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // Both selecting and deselecting redraw at once, which swaps the icon and colour and shows
        // or hides the badge, but only selecting animates.
        this.selectedState = selected;
        invalidate();

        if (selected) {
            // Cancelling first stops the old sequence from writing scale alongside the new one;
            // after(enterAnimator) makes settle start only when enter ends.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            animatorSet.play(settleAnimator).after(enterAnimator);
            animatorSet.start();
        }
    }

}
