/*
 * Builds a one-page guide entirely in code. A FrameLayout holds a ViewPager with a single inflated
 * page, whose start button closes the activity. On devices with a notch, a strip as tall as the
 * status bar, in the notch color, is laid over the top edge. Back is ignored, so the start button
 * is the way out. Closing plays a push-right-out exit animation.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

import screen.ScreenCompat;

import java.util.ArrayList;

/**
 * 升级后老用书的第一个页面
 */
public class UpdateUserGuideActivity extends ActivityBase implements View.OnClickListener {

    public FrameLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setBackgroundDrawable(null);

        ViewPager mViewPager = new ViewPager(this);

        //加载引导页要显示的布局文件
        ArrayList<View> listViews = new ArrayList<View>();
        // The page is inflated with the application context and no parent, and the ViewPager
        // adapter adds it.
        View pageView = View.inflate(APP.getAppContext(), R.layout.select_book_viewpager_second, null);
        // Only the start button registers this activity as its click listener, so any click that
        // reaches onClick finishes the page.
        pageView.findViewById(R.id.btn_start).setOnClickListener(this);
        listViews.add(pageView);
        mViewPager.setAdapter(new SelBookPagerAdapter(listViews));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        rootLayout = new FrameLayout(this);

        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(mViewPager, viewParams);


        FrameLayout.LayoutParams skipparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        skipparams.gravity = Gravity.RIGHT | Gravity.TOP;
        skipparams.topMargin = ScreenCompat.displayMode >= 2 ? Util.dipToPixel2(IreaderApplication.getInstance(), 38) : Util.dipToPixel2(IreaderApplication.getInstance(), 18);
        skipparams.rightMargin = Util.dipToPixel2(IreaderApplication.getInstance(), 15);

        // The notch strip is added after the pager, so it is drawn above the pager's top edge.
        if (ScreenCompat.hasNotch()) {
            FrameLayout.LayoutParams notchParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.getStatusBarHeight());
            View notchView = new View(this);
            notchView.setBackgroundColor(ScreenCompat.getNotchColor());
            rootLayout.addView(notchView, notchParams);
        }

        rootLayout.setBackgroundColor(getResources().getColor(com.jd.ad.sdk.multi.R.color.white));
        setContentView(rootLayout);
    }

    /**
     * Left empty on purpose so the back key cannot skip the guide.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    public boolean isSupportStartShowAd() {
        return false;
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void setCurrAcvitity() {
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after finishing: no enter animation, and this page slides out to the right.
        Util.overridePendingTransition(this, 0, R.anim.push_right_out);

    }
}
