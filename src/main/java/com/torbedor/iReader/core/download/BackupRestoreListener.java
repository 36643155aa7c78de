/*
 * Callback that reports whether a backup or restore succeeded or failed.
 */
package com.torbedor.iReader.core.download;

public interface BackupRestoreListener {
    /**
     * 操作成功
     */
    void onComplete(EventType event);

    /**
     * 操作失败
     */
    void onFailure(EventType event);
}
