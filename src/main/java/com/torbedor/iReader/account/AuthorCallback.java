/*
 * Reports authorization start, cancellation, or result with error number and message.
 */
package com.torbedor.iReader.account;

public interface AuthorCallback {
    void onBegin();
    void onCancel();
    /**
     * 授权结果回调
     */
    void onResult(boolean success, int errno, String errmsg);
}
