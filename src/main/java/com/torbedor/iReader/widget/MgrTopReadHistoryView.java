package com.torbedor.iReader.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

/**
 * The top bar of the reading history's manage mode: the selection title in the middle and a
 * cancel button (R.id.tv_cancel) on the right that leaves manage mode.
 */
public class MgrTopReadHistoryView extends FrameLayout {
    private final TextView titleView;
    private final TextView cancelView;

    public MgrTopReadHistoryView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(0xD9000000);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        cancelView = new TextView(context);
        cancelView.setId(R.id.tv_cancel);
        cancelView.setText(R.string.cancel);
        cancelView.setTextSize(14);
        cancelView.setTextColor(0xD9000000);
        int padding = Util.dipToPixel2(16);
        cancelView.setPadding(padding, 0, padding, 0);
        cancelView.setGravity(Gravity.CENTER);
        addView(cancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public String getTitleText() {
        return titleView.getText().toString();
    }

    /** Clicks on the cancel button go to listener (the page's presenter). */
    public void bindPresenter(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }
}
