package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelper;

/**
 * App-wide constants of the com.torbedor.iReader.app layer: the messages that the settings
 * backup and restore show, and the switch of the long connection (MQTT).
 */
public final class AppConfig {

    /** Whether the app keeps a long connection to the message broker: on unless set off (no answer the app fetches carries it). */
    static final String KEY_LONG_CONNECTION = "config_switch_long_connection";

    public static boolean isLongConnectionEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_LONG_CONNECTION, true);
    }

    public static final String MSG_BACKING_UP = "正在备份设置…";
    public static final String MSG_BACKUP_RUNNING = "备份正在进行中";
    public static final String MSG_BACKUP_COMPLETE = "备份完成";
    public static final String MSG_BACKUP_FAILED = "备份失败";
    public static final String MSG_BACKUP_ZIP_FAILED = "备份文件生成失败";
    public static final String MSG_RESTORING = "正在还原设置…";
    public static final String MSG_RESTORE_RUNNING = "还原正在进行中";
    public static final String MSG_RESTORE_COMPLETE = "还原完成";
    public static final String MSG_RESTORE_FAILED = "还原失败";

    private AppConfig() {
    }
}
