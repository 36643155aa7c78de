package com.torbedor.iReader.account.Login.ui;

/**
 * Told that the SMS-code view's extra action (e.g. "lost phone") was tapped.
 */
public interface PcodeCallback {
    void onAction();
}
