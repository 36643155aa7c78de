package com.torbedor.iReader.account;

/**
 * Gets onStart before a request and onResult when it ends.
 */
public interface LoginStateCallback {

    void onStart();

    void onCancel();

    /**
     * @param success 是否成功
     * @param errmsg  错误信息
     */
    void onResult(boolean success, String errmsg);
}
