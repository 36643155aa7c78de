/*
 * Callback that receives either a failure code with a message or a typed success result.
 */
package com.vellelor.cata.zyts.privilege;

public interface PrivilegeCallback<T>{

    void onFailed(int code, String message);

    void onSuccess(T result);
}
