package com.torbedor.iReader.account;

/**
 * Reports an {@link AccountPCoder} request for an SMS code: onStart when it is sent, then onResult
 * with the server's code and message, the send type asked for, and the seconds to wait before the
 * next request.
 */
public interface SendCodeListener {
    void onStart();

    void onResult(boolean success, int code, String message, int sendType, int seconds);
}
