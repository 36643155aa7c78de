package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout that themed bars (such as the shelf's edit bar) are built on.
 */
public class ThemeLinearLayout extends LinearLayout {

    public ThemeLinearLayout(Context context) {
        super(context);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
