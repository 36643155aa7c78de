/*
 * A horizontal LinearLayout; every constructor chains to the three-argument one, so initLayout
 * runs exactly once.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ShelfTopView extends LinearLayout {
    public ShelfTopView(Context context) {
        this(context, null);
    }

    public ShelfTopView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initLayout runs after super, so its horizontal orientation replaces any orientation set in
     * XML.
     */
    public ShelfTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setOrientation(HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
