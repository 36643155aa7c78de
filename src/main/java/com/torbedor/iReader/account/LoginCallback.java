package com.torbedor.iReader.account;

/**
 * Reports a {@link LoginRequest}: onStart when it is sent, then onLoginResult with the outcome, the
 * raw response, the server's code and message, the SMS-code session id, and whether the account was
 * newly bound or merged.
 */
public interface LoginCallback {
    void onStart();

    void onLoginResult(boolean success, String response, int code, String message, String pcodeSid,
                       boolean newlyBound, boolean merged);
}
