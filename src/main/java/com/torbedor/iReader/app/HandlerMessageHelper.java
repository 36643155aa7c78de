package com.torbedor.iReader.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A page's message handler: messages sent to getHandler() go first to the page (the callback it
 * gives), and those the page does not handle to onHandleMessage of the helper.
 */
public class HandlerMessageHelper implements Handler.Callback {

    protected final Activity mActivity;
    private final Handler.Callback mCallback;
    private final Handler mHandler;

    public HandlerMessageHelper(Activity activity, Handler.Callback callback) {
        mActivity = activity;
        mCallback = callback;
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (mCallback != null && mCallback.handleMessage(msg)) {
            return true;
        }
        return onHandleMessage(msg);
    }

    /** A message the page left unhandled; true when handled here. */
    protected boolean onHandleMessage(Message msg) {
        return false;
    }
}
