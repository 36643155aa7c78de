package com.torbedor.iReader.ui.view;

import android.view.View;

/**
 * Told which button of a confirm view was tapped: its close button, its left button or its right
 * button.
 */
public interface DialogButtonListener {
    void onClickClose(View view);

    void onClickLeftBtn(View view);

    void onClickRightBtn(View view);
}
