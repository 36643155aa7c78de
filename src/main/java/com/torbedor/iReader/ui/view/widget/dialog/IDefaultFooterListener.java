package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Told which footer button of a dialog was pressed. which: 11 for the confirm (agree) button, 12
 * for the cancel (disagree) button, as the callers send and test them; data: what the dialog hands
 * back (for example whether its check box is ticked), or null.
 */
public interface IDefaultFooterListener {
    int BUTTON_CONFIRM = 11;
    int BUTTON_CANCEL = 12;

    void onEvent(int which, Object data);
}
