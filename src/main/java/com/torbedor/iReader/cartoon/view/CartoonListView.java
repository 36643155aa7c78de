package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.widget.ListView;

/**
 * The cartoon reader's scrolling container (the pages one under the other), as CartoonPageManager
 * knows it; nothing in the app chooses the scrolling mode, so none is made.
 */
public class CartoonListView extends ListView {

    public CartoonListView(Context context) {
        super(context);
    }
}
