package com.torbedor.iReader.account.Login.ui;

/**
 * Told which part of a screen's header was tapped.
 */
public interface OnUiHeaderClickListener {
    void onHeaderClick(Position position);
}
