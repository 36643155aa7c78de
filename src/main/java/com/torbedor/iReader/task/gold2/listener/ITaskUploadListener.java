package com.torbedor.iReader.task.gold2.listener;

import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;

/** The end of a gold task upload: the server's answer, or its (or the client's) error. */
public interface ITaskUploadListener {
    void onUploadFinish(TaskResponseBean bean);

    void onFail(int errCode, String errMsg);
}
