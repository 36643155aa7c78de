/*
 * Reports an authorization ending in cancellation, or finishing with success and a type.
 */
package com.torbedor.iReader.account;

public interface AuthStatusListener {

    void onCancel();

    /**
     * @param success 是否成功
     */
    void onFinish(boolean success, int mType);
}
