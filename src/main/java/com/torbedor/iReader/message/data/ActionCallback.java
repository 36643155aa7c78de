package com.torbedor.iReader.message.data;

/**
 * The outcome of a request made for the caller: success with its result, or failure with what
 * went wrong (a message or an exception).
 */
public interface ActionCallback<T> {
    void onActionFailed(T o);

    void onActionSuccess(T o);
}
