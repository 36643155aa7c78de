package com.torbedor.iReader.guide;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A guide bubble shown as a popup window over the screen, its content given at creation.
 */
public class GuidePopupWindow extends PopupWindow {

    public GuidePopupWindow(View contentView) {
        super(contentView);
    }
}
