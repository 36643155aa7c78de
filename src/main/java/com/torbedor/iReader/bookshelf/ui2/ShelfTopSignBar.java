/*
 * A rounded white horizontal bar, inflated from a layout, that shows a sign-in button label and a
 * reading-time line. setSignData stores a SignInfo, puts its button name on the button and then
 * calls updateReadTime. updateReadTime picks one of three texts: an error string when the user is
 * not logged in or the read time is -1, an HTML string with minutes and coins when unclaimed coins
 * are positive, and otherwise plain minutes. A tap anywhere on the bar reports the current button
 * name to the registered listener, and setSignEnabled dims the bar and blocks taps.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.shelfsign.SignInfo;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.tools.Util;

public class ShelfTopSignBar extends LinearLayout implements View.OnClickListener {

    private TextView signButton;
    private TextView timeText;
    private SignInfo signData;
    private ShelfSignListener signListener;

    public ShelfTopSignBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ShelfTopSignBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.shelf_sign_bar_layout, this);
        // The bar sets its own layout params: a fixed height of 40dp, with 20dp side margins and
        // 8dp top and bottom margins.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(40));
        layoutParams.leftMargin = layoutParams.rightMargin = Util.dipToPixel2(20);
        layoutParams.topMargin = layoutParams.bottomMargin = Util.dipToPixel2(8);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(6), Color.WHITE));
        timeText = (TextView) findViewById(R.id.Id_shelf_top_time);
        signButton = (TextView) findViewById(R.id.Id_shelf_top_sign_btn);
        // The listener is on the bar itself, not on the button, so onClick's view == this check is
        // what sends the whole bar's taps to the listener.
        setOnClickListener(this);
        if (!AppConfig.isSignIconShown())
            signButton.setCompoundDrawables(null, null, null, null);
    }

    private void applyAlpha(float f) {
        setAlpha(f);
    }

    /**
     * A null SignInfo leaves the texts already shown untouched.
     */
    private void bindSignData(SignInfo signInfo) {
        if (signInfo == null)
            return;
        signButton.setText(signInfo.buttonName);
        updateReadTime();
    }

    /**
     * Binds the stored data again, so nothing happens until setSignData has supplied a non-null
     * value.
     */
    public void refresh() {
        bindSignData(signData);
    }

    public void updateReadTime() {
        if (PluginRely.isLoginSuccess()) {
            int latestReadTime = ReadTimeHelper.getInstance().getLatestReadTime();
            // The helper's -1 is handled as a failed lookup and shown as the error text.
            if (latestReadTime == -1) {
                timeText.setText(APP.getString(R.string.shelf_digest_readtime_error));
            } else {
                // Gold text takes both the minutes and the coin count and goes through
                // Html.fromHtml, so the string can carry markup; with unclaimedCoin 0 or no data,
                // the plain minutes string is used.
                if (signData != null && signData.unclaimedCoin > 0)
                    timeText.setText(Html.fromHtml(String.format(APP.getString(R.string.shelf_digest_readtime_gold_str), latestReadTime, signData.unclaimedCoin)));
                else
                    timeText.setText(String.format(APP.getString(R.string.shelf_digest_readtime_str), latestReadTime));
            }
        } else {
            timeText.setText(APP.getString(R.string.shelf_digest_readtime_error));
        }
    }

    public void setSignListener(ShelfSignListener shelfSignListener) {
        this.signListener = shelfSignListener;
    }

    public void setSignData(SignInfo signInfo) {
        // The field is set before binding because updateReadTime reads signData.unclaimedCoin.
        this.signData = signInfo;
        bindSignData(signData);
    }

    public void setSignEnabled(boolean enabled) {
        if (enabled) {
            applyAlpha(1.0f);
            setClickable(true);
        } else {
            // Disabled means 35% opacity and no clicks.
            applyAlpha(0.35f);
            setClickable(false);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // The listener gets the current buttonName, or a fixed fallback label before any data is
        // set.
        if (view == this) {
            if (this.signListener != null)
                this.signListener.onSignClick(signData != null ? signData.buttonName : "去赚钱");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public interface ShelfSignListener {
        void onSignClick(String str);
    }
}
