package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * The listening-time row of the old player header: the time left (mTimeTv) and the unlock label
 * (mUnLockTv), which asks for more time while the book can be unlocked.
 */
public class SoundCountDownTimerLayout extends LinearLayout {

    public final TextView mTimeTv;
    public final TextView mUnLockTv;

    public SoundCountDownTimerLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTimeTv = new TextView(context);
        mTimeTv.setTextSize(12);
        mTimeTv.setTextColor(0xE6FFFFFF);
        addView(mTimeTv);
        mUnLockTv = new TextView(context);
        mUnLockTv.setTextSize(12);
        mUnLockTv.setTextColor(0xFFFF900D);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = Util.dipToPixel2(8);
        addView(mUnLockTv, params);
    }

    /** Shows the time left; unlockText (when canUnlock) asks for more. */
    public void update(String remainTime, boolean canUnlock, String unlockText) {
        mTimeTv.setText("剩余听书时长：" + remainTime);
        mUnLockTv.setText(unlockText);
        mUnLockTv.setVisibility(canUnlock ? VISIBLE : GONE);
    }
}
