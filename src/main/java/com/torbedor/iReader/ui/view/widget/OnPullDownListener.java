package com.torbedor.iReader.ui.view.widget;

/** Told how far a library page is pulled down (percent 0..1) and the state of its refresh. */
public interface OnPullDownListener {
    void onPullDown(float percent, int state, int scrollState, int refreshCount);
}
