/*
 * Builds a horizontal row of title, balance and button in code and colours it from the theme
 * manager. init builds and colours the row once; setActionButton fills in the balance and the
 * button later. onThemeChanged can be called again to recolour the row after a theme switch.
 */
package com.torbedor.iReader.ui.view.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

/**
 * The account line of the mine page: its title, the balance, and an action button (recharge).
 */
public class AccountLineView extends LinearLayout implements OnThemeChangedListener {
    private TextView titleView;
    private TextView descView;
    private TextView actionView;

    public AccountLineView(Context context) {
        super(context);
        init(context);
    }

    public AccountLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 20dp padding at both ends of the row.
        int padding = Util.dipToPixel(context, 20);
        setPadding(padding, 0, padding, 0);
        titleView = new TextView(context);
        titleView.setText(R.string.mine_account);
        titleView.setTextSize(16);
        descView = new TextView(context);
        descView.setTextSize(12);
        descView.setGravity(Gravity.RIGHT);
        descView.setSingleLine();
        actionView = new TextView(context);
        actionView.setTextSize(12);
        actionView.setGravity(Gravity.CENTER);
        actionView.setBackgroundResource(R.drawable.shape_mine_action_button);
        int h = Util.dipToPixel(context, 12);
        // 12dp left and right, 4dp top and bottom around the button text over its background
        // shape.
        actionView.setPadding(h, Util.dipToPixel(context, 4), h, Util.dipToPixel(context, 4));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A width of 0 with weight 1 gives the balance all the space left between title and
        // button, and its right gravity keeps the text next to the button.
        LayoutParams descParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        descParams.rightMargin = Util.dipToPixel(context, 10);
        addView(descView, descParams);
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Sets the colours once at build time; the animate flag is not read.
        onThemeChanged(false);
    }

    /** desc: the balance shown; text: the button's text; listener: the button's action. */
    public void setActionButton(String desc, String text, OnClickListener listener) {
        descView.setText(desc);
        actionView.setText(text);
        actionView.setOnClickListener(listener);
    }

    @Override
    public void onThemeChanged(boolean animate) {
        // Each call reads all three colours from ThemeManager, so the current theme wins; the
        // title and the button share one colour.
        titleView.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_color));
        descView.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_desc_color));
        actionView.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_color));
    }
}
