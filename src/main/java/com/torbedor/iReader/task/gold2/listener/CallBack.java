package com.torbedor.iReader.task.gold2.listener;

/** The end of a gold config fetch. */
public interface CallBack {
    void onSuccess();

    void onFail(int errCode, String errMsg);
}
