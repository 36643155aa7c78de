package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The cartoon reader's scrolling container: the pages (CartoonPageViews) one under the other.
 */
public class CartoonListView extends ListView {

    public CartoonListView(Context context) {
        super(context);
    }

    public CartoonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
