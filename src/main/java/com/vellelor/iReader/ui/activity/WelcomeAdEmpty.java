package com.vellelor.iReader.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The launch screen's content when no ad module gives a splash view: the app's name on a plain
 * background (dark at night). It never has an ad, so the launch does not wait for it.
 */
public class WelcomeAdEmpty extends FrameLayout implements IAdView {

    private final Handler handler;
    private final TextView nameView;

    public WelcomeAdEmpty(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        nameView = new TextView(context);
        nameView.setText(R.string.app_name);
        nameView.setTextSize(28);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startNightAnim();
    }

    @Override
    public boolean loadAd() {
        return false;
    }

    @Override
    public void transact(Bundle bundle, Callback callback) {
    }

    @Override
    public void startNightAnim() {
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        setBackgroundColor(night ? 0xFF1A1A1A : 0xFFFFFFFF);
        nameView.setTextColor(night ? 0xFFAAAAAA : 0xFF333333);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(this);
    }
}
