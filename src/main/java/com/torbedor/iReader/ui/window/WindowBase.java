package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.vellelor.cata.zyts.R;

/**
 * A window whose content is a panel at the bottom of the screen (mButtomLayout): its parts are
 * added with addButtom; it slides in from the bottom and out again. Touches above the panel close
 * it.
 */
public class WindowBase extends AbsWindow {

    protected LinearLayout mButtomLayout;

    public WindowBase(Context context) {
        super(context);
        initButtom(context);
    }

    public WindowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtom(context);
    }

    public WindowBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initButtom(context);
    }

    private void initButtom(Context context) {
        mButtomLayout = new LinearLayout(context);
        mButtomLayout.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void build(int id) {
        super.build(id);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(mButtomLayout, params);
        addBottomBackground();
    }

    /** The panel's background: the menu bar colour of the day or night mode. */
    protected void addBottomBackground() {
        mButtomLayout.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
    }

    public void addButtom(View view) {
        mButtomLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onEnterAnimation() {
        if (mEnableAnimation) {
            mButtomLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in));
        }
    }

    @Override
    public void onCloseAnimation() {
        if (!mEnableAnimation) {
            closeWithoutAnimation();
            return;
        }
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
        out.setAnimationListener(mAnimationListener);
        mButtomLayout.startAnimation(out);
    }

    @Override
    protected boolean contains(float x, float y) {
        return within(mButtomLayout, x, y);
    }

    /** Whether (x, y) in this window's coordinates falls on view, a child of this window. */
    protected static boolean within(View view, float x, float y) {
        return view != null && view.getVisibility() == VISIBLE
                && x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }
}
