/*
 * TextView that drops layout requests unless the last setTextNoLayout call made the text longer.
 * Updates of the same or shorter length are applied without a layout pass.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoRequestLayoutTextView extends TextView {
    int lastLength;
    boolean layoutEnabled;

    public NoRequestLayoutTextView(Context context) {
        super(context);
    }

    public NoRequestLayoutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRequestLayoutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextNoLayout(String text) {

        // Layout is allowed only for non-empty text longer than a previous non-empty text. "9:59"
        // to "10:00" allows it, "10:00" to "10:01" does not, and the first call never does.
        layoutEnabled  = (TextUtils.isEmpty(text) || lastLength <=0 || text.length() <= lastLength) ? false : true;
        setText(text);
        lastLength = text.length();
    }

    @Override
    public void requestLayout() {
        if(layoutEnabled) {
            super.requestLayout();
        }
    }
}
