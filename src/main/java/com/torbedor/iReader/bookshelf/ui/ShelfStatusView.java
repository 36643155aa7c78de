/*
 * A plain View that carries three integer shelf style constants and adds no drawing or behavior.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;

public class ShelfStatusView extends View {

    public static final int STYLE_LIST = 1;
    public static final int STYLE_GRID = 2;
    public static final int STYLE_COVER = 3;

    public ShelfStatusView(Context context) {
        super(context);
    }
}
