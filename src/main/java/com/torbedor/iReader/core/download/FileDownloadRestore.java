package com.torbedor.iReader.core.download;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The restore side of BackupRestoreManager: downloads the settings zip of a backup and reads it
 * back into the settings (ConfigMgr.restoreFromZipFile). The listener hears RESTORE once, as a
 * completion or a failure.
 */
public class FileDownloadRestore extends Download {

    private BackupRestoreListener listener;

    public void setOnBackupRestoreEventListener(BackupRestoreListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        boolean restored = ConfigMgr.getInstance().restoreFromZipFile(mDownloadInfo.filePathName);
        if (listener != null) {
            if (restored) {
                listener.onComplete(EventType.RESTORE);
            } else {
                listener.onFailure(EventType.RESTORE);
            }
        }
    }

    @Override
    protected void onError() {
        super.onError();
        if (listener != null) {
            listener.onFailure(EventType.RESTORE);
        }
    }
}
