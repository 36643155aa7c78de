package com.torbedor.iReader.task.gold.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * The gold corner of the reading and listening pages: a ring that fills (0 to 360 degrees) as the
 * timed gold task runs, and a label ("赚金币", the coins got, or the tip of a finished task, which
 * floats up when a task completes).
 */
public class ReadGoldProgressLayout extends LinearLayout {

    private static final long ANIM_DURATION = 800;

    private final RingProgressBar ringView;
    private final TextView labelView;
    private boolean loggedIn;
    private int loginTextColor;
    private int logoutTextColor;
    private int loginBackground;
    private int logoutBackground;
    private String defaultText = "";
    private int animTextColor;
    private int animTextColorNight;
    private String animTipStr;
    private int curTipCount;
    private int coinCount;
    private int progress;
    private ObjectAnimator tipAnimator;

    public ReadGoldProgressLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(2);
        setPadding(padding, 0, padding * 2, 0);
        ringView = new RingProgressBar(context);
        int ring = Util.dipToPixel2(16);
        addView(ringView, new LayoutParams(ring, ring));
        labelView = new TextView(context);
        labelView.setTextSize(10);
        labelView.setSingleLine();
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = padding;
        addView(labelView, labelParams);
    }

    /** Signed in or not: each has its text colour and background (updateColorResource). */
    public void updateLoginStatus(boolean loggedIn) {
        this.loggedIn = loggedIn;
        applyColors();
    }

    /** Text colours and backgrounds for signed in and out, and the label's default text. */
    public void updateColorResource(int loginTextColor, int logoutTextColor, int loginBackground, int logoutBackground, String defaultText) {
        this.loginTextColor = loginTextColor;
        this.logoutTextColor = logoutTextColor;
        this.loginBackground = loginBackground;
        this.logoutBackground = logoutBackground;
        this.defaultText = defaultText == null ? "" : defaultText;
        applyColors();
        updateRightCountTv();
    }

    /** The colour of the floating tip (day, night). */
    public void setAnimFontColor(int color, int nightColor) {
        animTextColor = color;
        animTextColorNight = nightColor;
    }

    public void setClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    private void applyColors() {
        labelView.setTextColor(loggedIn ? loginTextColor : logoutTextColor);
        int background = loggedIn ? loginBackground : logoutBackground;
        if (background != 0) {
            setBackgroundResource(background);
        }
    }

    /** The ring's fill in degrees, 0 to 360. */
    public void updateProgress(int progress) {
        this.progress = Math.max(0, Math.min(360, progress));
        ringView.update(this.progress);
    }

    public int getProgress() {
        return progress;
    }

    /** The label shows the coins got so far, or the default text before any. */
    public void updateRightCountTv() {
        labelView.setText(coinCount > 0 ? String.valueOf(coinCount) : defaultText);
    }

    public void resetUserGetCoinCount(int coinCount) {
        this.coinCount = coinCount;
        updateRightCountTv();
    }

    /** The coins the current task gives. */
    public void setCurTipCount(int tipCount) {
        curTipCount = tipCount;
    }

    public int getCurTipCount() {
        return curTipCount;
    }

    public void setAnimTipStr(String tipStr) {
        animTipStr = tipStr;
    }

    public long getAnimDuration() {
        return ANIM_DURATION;
    }

    /** A task finished: its tip floats up in the label, then the coins got show. */
    public void startCompleteSingleTaskAnim() {
        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
        coinCount += curTipCount;
        labelView.setTextColor(animTextColor);
        labelView.setText(TextUtils.isEmpty(animTipStr) ? "+" + curTipCount : animTipStr);
        tipAnimator = ObjectAnimator.ofFloat(labelView, View.TRANSLATION_Y, 0f, -Util.dipToPixel2(6), 0f);
        tipAnimator.setDuration(ANIM_DURATION);
        tipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                applyColors();
                updateRightCountTv();
            }
        });
        tipAnimator.start();
    }
}
