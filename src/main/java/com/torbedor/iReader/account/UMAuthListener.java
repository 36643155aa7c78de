package com.torbedor.iReader.account;

/**
 * Follows a sign-in through a third-party platform (WeChat, QQ, TikTok) started from the
 * one-click login page: its start, its cancelling, and its outcome with the server's code and
 * message.
 */
public interface UMAuthListener {
    void onAuthStart();

    void onAuthCancel();

    void onAuthResult(boolean isSuccess, int code, String msg);
}
