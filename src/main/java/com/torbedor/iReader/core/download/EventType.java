package com.torbedor.iReader.core.download;

/**
 * Which of the two operations of BackupRestoreManager a BackupRestoreListener call is about.
 */
public enum EventType {
    BACKUP,
    RESTORE
}
