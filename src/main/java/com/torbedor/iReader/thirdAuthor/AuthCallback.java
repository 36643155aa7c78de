package com.torbedor.iReader.thirdAuthor;

/**
 * Told how a third-party sign-in ended.
 */
public interface AuthCallback {
    /**
     * @param platform the platform ("weixin", "qq" ...)
     * @param status   ThirdAuthHelper.STATUS_SUCCESS (info is set), STATUS_CANCEL or STATUS_ERROR
     * @param msg      why it failed, null on success
     */
    void onAuthResult(String platform, int status, AuthInfo info, String msg);
}
