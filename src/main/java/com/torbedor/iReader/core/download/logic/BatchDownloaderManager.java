package com.torbedor.iReader.core.download.logic;

import java.util.List;

/**
 * The batch (chapter) downloads kept in DownloadTaskDao.
 */
public class BatchDownloaderManager {

    /** Told when an album's bookkeeping (DownloadFileManager.updateStatus) is done. */
    public interface BatchDownloadCallback {
        void onSuccess();

        void onError();
    }

    private static final BatchDownloaderManager INSTANCE = new BatchDownloaderManager();

    private BatchDownloaderManager() {
    }

    public static BatchDownloaderManager instance() {
        return INSTANCE;
    }

    /**
     * Pauses every running or waiting task (on logout): its transfer stops and it is stored as
     * paused, so it does not go on under the next account. Finished and failed tasks stay as they
     * are.
     */
    public void stopAllDownloads() {
        DownloadTaskDao dao = DownloadTaskDao.getInstance();
        List<DownloadTask> tasks = dao.getAllTasks();
        for (DownloadTask task : tasks) {
            if (task == null) {
                continue;
            }
            int status = task.getStatus();
            if (status == 1 || status == 3) {
                task.pause();
                task.setStatus(2);
                dao.update(task);
            }
        }
    }
}
