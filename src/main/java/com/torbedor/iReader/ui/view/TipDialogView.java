package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;

/**
 * A dialog body: title, content text and two buttons (left, right) plus a close button, each
 * reported to the ButtonClickListener.
 */
public class TipDialogView extends LinearLayout {

    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    private ButtonClickListener buttonClickListener;

    public TipDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.tip_dialog_view, this, true);
        titleView = findViewById(R.id.tip_dialog_title);
        contentView = findViewById(R.id.tip_dialog_content);
        leftButton = findViewById(R.id.tip_dialog_left);
        rightButton = findViewById(R.id.tip_dialog_right);
        findViewById(R.id.tip_dialog_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onClickClose(v);
                }
            }
        });
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onClickLeftBtn(v);
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onClickRightBtn(v);
                }
            }
        });
    }

    /** An empty title hides the title line. */
    public void setTexts(String title, String left, String right) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        leftButton.setText(left);
        rightButton.setText(right);
    }

    /** The content line, for the caller to fill (e.g. with clickable spans). */
    public TextView getContentView() {
        return contentView;
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        buttonClickListener = listener;
    }
}
