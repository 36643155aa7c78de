package com.torbedor.iReader.ui.view;

import android.view.View;

/**
 * Told which button of a two-button tip (close, left, right) was tapped.
 */
public interface ButtonClickListener {
    void onClickClose(View v);

    void onClickLeftBtn(View v);

    void onClickRightBtn(View v);
}
