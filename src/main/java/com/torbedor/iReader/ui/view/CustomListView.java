package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The app's list view (the book-list pages' lists). A page that puts its own header under the
 * status bar is told through OnStatusBarModeListener whether the status bar's text should turn
 * dark (the list scrolled its header away) or light.
 */
public class CustomListView extends ListView {

    public interface OnStatusBarModeListener {
        void onStatusBarModeChanged(boolean isDark);
    }

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
