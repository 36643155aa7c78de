// Stand-in for the Umeng one-click sign-in token listener (results are JSON strings, see UMTokenRet).
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
