package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;

/**
 * The content of a top notice (NotifyDialog): a title, a description, a button and a close mark.
 */
public class NotifyDialogView extends FrameLayout {
    private final TextView titleView;
    private final TextView descView;
    private final TextView button;
    private final View closeView;

    public NotifyDialogView(Context context) {
        super(context);
        inflate(context, R.layout.notify_dialog_view, this);
        titleView = findViewById(R.id.notify_dialog_title);
        descView = findViewById(R.id.notify_dialog_desc);
        button = findViewById(R.id.notify_dialog_btn);
        closeView = findViewById(R.id.notify_dialog_close);
    }

    /** Shows the close mark (clicks go to listener) or hides it. */
    public void bindClose(boolean show, OnClickListener listener) {
        closeView.setVisibility(show ? VISIBLE : GONE);
        closeView.setOnClickListener(listener);
    }

    public void bindTitle(String title) {
        titleView.setText(title);
    }

    public void bindDesc(String desc) {
        descView.setText(desc);
    }

    /** The button's text (hidden when empty); clicks go to listener, or to the whole view without one. */
    public void bindBtn(String text, OnClickListener listener) {
        button.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setClickable(listener != null);
    }

    public View getCloseView() {
        return closeView;
    }
}
