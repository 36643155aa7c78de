/*
 * Runs at most one configuration backup and one restore at a time, each with a progress dialog.
 * backup first zips the configuration to configZipPath and uploads it with BackupDownloadTask, and
 * restore downloads from the given path into that same file with FileDownloadRestore. Both tasks
 * report to the shared eventListener. That listener clears the matching busy flag, shows a result
 * toast, deletes the zip, and hides the dialog if the user has not dismissed it. The busy flags
 * and dialog state are plain fields, read and written by the public methods and by these
 * callbacks.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

public class BackupRestoreManager {

    private static BackupRestoreManager instance;
    private BackupDownloadTask backupTask;
    private FileDownloadRestore restoreTask;

    private boolean restoring;
    private boolean backingUp;
    private boolean dialogShowing;
    private BackupRestoreListener eventListener;
    /**
     * One zip file serves as the upload source for backup and the download target for restore; the
     * listener deletes it after either outcome, so it exists only for the length of one operation.
     */
    private String configZipPath ;

    private BackupRestoreManager() {
        // 备份还原事件监听
        initListener();
        configZipPath = PATH.getConfigZipFile_Baidu();
    }

    public static BackupRestoreManager getInstance() {
        if (instance == null) instance = new BackupRestoreManager();
        return instance;
    }

    private void initListener() {
        // Both callbacks have the same shape: the switch picks the flag and toast by event type,
        // and any other event type goes straight to the dialog check.
        eventListener = new BackupRestoreListener() {
            @Override
            public void onComplete(EventType event) {
                switch (event) {
                    case BACKUP:
                        backingUp = false;
                        APP.showToast(AppConfig.MSG_BACKUP_COMPLETE);
                        // 删除备份时生成的文件
                        FILE.delete(configZipPath);
                        break;
                    case RESTORE:
                        restoring = false;
                        APP.showToast(AppConfig.MSG_RESTORE_COMPLETE);
                        // 删除还原时下载的压缩包
                        FILE.delete(configZipPath);
                        break;
                    default:
                        break;
                }
                // dialogShowing is false once the user has cancelled the dialog, so a late
                // callback does not hide a dialog that is already gone.
                if (dialogShowing) {
                    APP.hideProgressDialog();
                }
            }

            @Override
            public void onFailure(EventType event) {
                switch (event) {
                    case BACKUP:
                        backingUp = false;
                        APP.showToast(AppConfig.MSG_BACKUP_FAILED);
                        // 删除备份时生成的文件
                        FILE.delete(configZipPath);
                        break;
                    case RESTORE:
                        restoring = false;
                        APP.showToast(AppConfig.MSG_RESTORE_FAILED);
                        // 删除还原时下载的压缩包
                        FILE.delete(configZipPath);
                        break;
                    default:
                        break;
                }
                if (dialogShowing) {
                    APP.hideProgressDialog();
                }
            }
        };
    }

    /**
     * 开始还原
     * @param path 还原地址
     */
    public void restore(String path) {
        // A second restore while one runs is refused with a toast; the flag is cleared only by the
        // listener callbacks.
        if (restoring) {
            APP.showToast(AppConfig.MSG_RESTORE_RUNNING);
            return;
        }
        restoring = true;
        restoreTask = new FileDownloadRestore();
        restoreTask.init(path, configZipPath, 0, true);
        restoreTask.setOnBackupRestoreEventListener(eventListener);
        // The cancel callback only clears dialogShowing; it does not touch the task or the
        // restoring flag.
        APP.showProgressDialog(AppConfig.MSG_RESTORING,
            new APP.ProgressCancelListener() {
                @Override
                public void onCancel(Object obj) {
                    dialogShowing = false;
                }
            }, restoreTask.toString());
        // Set after the dialog is shown and before the task starts, so a callback from the task
        // sees the dialog as showing.
        dialogShowing = true;
        restoreTask.start();
    }

    /**
     * 开始备份
     * @param url 备份地址
     */
    public void backup(String url) {
        if (backingUp) {
            APP.showToast(AppConfig.MSG_BACKUP_RUNNING);
            return;
        }
        // Backup is also refused during a restore, since both operations use configZipPath.
        if (restoring) {
            APP.showToast(AppConfig.MSG_RESTORE_RUNNING);
            return;
        }
        // The zip is written before backingUp is set, so if zipping fails the manager stays idle
        // and shows its own toast without reaching the listener.
        if (!ConfigMgr.getInstance().saveToZipFile(configZipPath)) {
            APP.showToast(AppConfig.MSG_BACKUP_ZIP_FAILED);
            return;
        }
        backingUp = true;
        backupTask = new BackupDownloadTask();
        backupTask.init(configZipPath, url, "localSet", true);
        backupTask.setListener(eventListener);
        APP.showProgressDialog(AppConfig.MSG_BACKING_UP,
            new APP.ProgressCancelListener() {
                @Override
                public void onCancel(Object obj) {
                    dialogShowing = false;
                }
            }, backupTask.toString());
        dialogShowing = true;
        backupTask.upload();
    }

}
