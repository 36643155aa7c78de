/*
 * Builds a bottom panel from an inflated layout with a back icon, a title, two cover images and a
 * skip text, and forwards taps on them to a single PreferenceListener. The view itself is the
 * click listener for all four controls. onClick drops rapid repeat taps and reports every tap to
 * the analytics helper, whether or not it reaches the listener.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.quitread.RatioCoverView;

public class PreferenceBottomView extends NightShadowLinearLayout implements View.OnClickListener {
    private ImageView backIv;
    private TextView titleTv;
    private RatioCoverView maleCover;
    private RatioCoverView femaleCover;
    private TextView skipTv;
    private PreferenceListener listener;

    public PreferenceBottomView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Inflates the layout into this view, so the findViewById lookups below must come after
        // it.
        inflate(context, R.layout.layout_usr_preference_bottom, this);
        setOrientation(VERTICAL);
        setCorners(Util.dipToPixel2(20), 3);

        backIv = findViewById(R.id.Id_preference_back_iv);
        titleTv = findViewById(R.id.Id_preference_title_tv);
        maleCover = findViewById(R.id.Id_male_iv);
        femaleCover = findViewById(R.id.Id_female_iv);
        skipTv = findViewById(R.id.Id_just_glance_over_tv);

        maleCover.setRatio(3.47f);
        femaleCover.setRatio(3.47f);

        maleCover.setCoverDrawable(APP.getResources().getDrawable(R.drawable.ic_preference_male));
        femaleCover.setCoverDrawable(APP.getResources().getDrawable(R.drawable.ic_preference_female));

        backIv.setOnClickListener(this);
        maleCover.setOnClickListener(this);
        femaleCover.setOnClickListener(this);
        skipTv.setOnClickListener(this);
    }

    public void setListener(PreferenceListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Taps inside the quick-click window are still tracked but never reach the listener.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Views are matched by identity; with no listener set, a tap is only tracked.
        if (listener != null) {
            if (v == backIv) {
                listener.onBack();
            } else if (v == maleCover) {
                // true means the male cover was tapped, false the female one.
                listener.onGenderSelected(true);
            } else if (v == femaleCover) {
                listener.onGenderSelected(false);
            } else if (v == skipTv) {
                listener.onSkip();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Receives one callback per accepted tap: back, a gender choice, or skip.
     */
    public interface PreferenceListener {
        void onBack();
        void onGenderSelected(boolean isMale);
        void onSkip();
    }
}
