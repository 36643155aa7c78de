package com.vellelor.cata.zyts.bookshelf.callback;

/** The answer to a subscribe/unsubscribe request for key (the book id). */
public interface SubscribeCallback<T> {

    void onSuccess(T key);

    /** code: the server's code, or -1 when no answer came. */
    void onError(T key, int code, String msg);
}
