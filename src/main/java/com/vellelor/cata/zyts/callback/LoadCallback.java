package com.vellelor.cata.zyts.callback;

/**
 * Told of the outcome of a load: its result, or why it failed.
 */
public interface LoadCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String msg);
}
