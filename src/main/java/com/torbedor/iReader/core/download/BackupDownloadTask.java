package com.torbedor.iReader.core.download;

/**
 * 备份下载任务
 *
 */
public class BackupDownloadTask extends UploadTask
{
    private BackupRestoreListener backupListener;
    
    @Override
    public void init(String url, String fileStoragePath, String fileName, boolean isOverwrite)
    {
        super.init(url, fileStoragePath, fileName, isOverwrite);
        // Event 0 reports a backup failure and event 5 a backup completion. All other events are
        // ignored. backupListener is read when each event arrives, so setListener works before or
        // after init.
        setListener(new UploadListener()
        {
            @Override
            public void onEvent(int eventID, Object param)
            {
                switch (eventID)
                {
                    case 0:
                        if (backupListener != null)
                        {
                            backupListener.onFailure(EventType.BACKUP);
                        }
                        break;
                    case 5:
                        if (backupListener != null)
                        {
                            backupListener.onComplete(EventType.BACKUP);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void setListener(BackupRestoreListener backupListener)
    {
        this.backupListener = backupListener;
    }

}
