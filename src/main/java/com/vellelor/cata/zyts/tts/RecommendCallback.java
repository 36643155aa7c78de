/*
 * Generic callback reporting failure with code and message, or success with data and extra.
 */
package com.vellelor.cata.zyts.tts;

public interface RecommendCallback<T, M> {
    void onFail(int errorCode, String errorMsg);

    void onSuccess(T data, M extra);
}
