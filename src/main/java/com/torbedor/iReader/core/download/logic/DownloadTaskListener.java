/*
 * Callbacks for a task's creation, updates, completion and errors; an error reports ids, not the
 * task.
 */
package com.torbedor.iReader.core.download.logic;

public interface DownloadTaskListener {
    void onTaskCompleted(DownloadTask downloadTask);

    void onTaskCreated(DownloadTask downloadTask);

    void onTaskError(int bookId, int chapterId, int type, Exception exception);

    void onTaskUpdated(DownloadTask downloadTask);
}
