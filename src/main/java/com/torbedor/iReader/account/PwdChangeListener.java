package com.torbedor.iReader.account;

/**
 * Reports an {@link AccountPWDChanger} request: onStart when it is sent, then onResult with the
 * server's code and message.
 */
public interface PwdChangeListener {
    void onStart();

    void onResult(boolean success, int code, String message);
}
