/*
 * Shows a compact sign bar with the user's read time and a sign button, and the whole bar is
 * clickable. setSignInfo stores the sign info, writes its button name and refreshes the read time.
 * When the info reports unclaimed coins, the read-time line uses an HTML-formatted string that
 * also shows the coin count. A click anywhere on the bar passes the button name, or a fixed
 * default, to the SignActionListener.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.shelfsign.SignInfo;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.tools.Util;

public class ShelfTopSignBar extends LinearLayout  implements View.OnClickListener {


    public interface SignActionListener {

        void onAction(String text);
    }

    private SignInfo signInfo;
    private TextView readTimeView;
    private SignActionListener listener;

    private TextView signButton;


    public ShelfTopSignBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ShelfTopSignBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShelfTopSignBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.shelf_sign_bar_layout, this);
        // Fixed 40dp height, 20dp side margins and 8dp vertical margins, each converted to pixels.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(40));
        layoutParams.leftMargin = layoutParams.rightMargin = Util.dipToPixel2(20);
        layoutParams.topMargin = layoutParams.bottomMargin = Util.dipToPixel2(8);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        // Rounded background whose corner radius and colour come from resources.
        setBackground(Util.getShapeRoundBg(0, 0, getResources().getDimension(R.dimen.book_shelf_top_sign_corner), getResources().getColor(R.color.color_book_shelf_top_sign_bg)));

        readTimeView = findViewById(R.id.Id_shelf_top_time);
        signButton = findViewById(R.id.Id_shelf_top_sign_btn);

        // The bar itself is the click target, so onClick only checks for this view.
        setOnClickListener(this);
    }

    private void setBarAlpha(float alpha) {
        setAlpha(alpha);
    }

    /**
     * Null info is ignored, leaving the button text and read time unchanged.
     */
    private void bindSignInfo(SignInfo signInfo) {
        if (signInfo == null) {
            return;
        }

        signButton.setText(signInfo.buttonName);
        refreshReadTime();
    }

    /**
     * Rebinds the stored info; does nothing until setSignInfo has been called with a non-null
     * value.
     */
    public void refresh() {
        bindSignInfo(signInfo);
    }


    /**
     * When logged out, or when ReadTimeHelper returns -1, the error string is shown. Otherwise, if
     * unclaimed coins are above zero, the gold format gets the minutes and the coin count and is
     * parsed as HTML. With zero coins or no info, only the minutes are formatted.
     */
    public void refreshReadTime() {
        if (PluginRely.isLoginSuccess()) {
            int latest_read_time = ReadTimeHelper.getInstance().getLatestReadTime();
            if (latest_read_time == -1) {
                readTimeView.setText(APP.getString(R.string.shelf_digest_readtime_error));
            } else {
                if (signInfo != null && signInfo.unclaimedCoin > 0) {
                    readTimeView.setText(Html.fromHtml(String.format(APP.getString(R.string.shelf_digest_readtime_gold_str), latest_read_time, signInfo.unclaimedCoin)));
                } else {
                    readTimeView.setText(String.format(APP.getString(R.string.shelf_digest_readtime_str), latest_read_time));
                }
            }
        } else {
            readTimeView.setText(APP.getString(R.string.shelf_digest_readtime_error));
        }
    }

    public void setListener(SignActionListener listener) {
        this.listener = listener;
    }

    public void setSignInfo(SignInfo signInfo) {
        this.signInfo = signInfo;
        bindSignInfo(signInfo);
    }

    /**
     * Disabled means 35% opacity and no clicks; enabled restores full opacity.
     */
    public void setBarEnabled(boolean enabled) {
        if (enabled) {
            setBarAlpha(1.0f);
            setClickable(true);
        } else {
            setBarAlpha(0.35f);
            setClickable(false);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v != null) {
            if (v == this) {
                if (listener != null) {
                    listener.onAction(signInfo != null ? signInfo.buttonName : "去赚钱");
                }
            }
        }
        // Auto-tracking runs for every click, including a null view.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
