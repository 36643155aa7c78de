package com.torbedor.monitor;

/**
 * One line for the monitor log: its kind (a MonitorUploader TYPE_ value) and its text (null for a
 * flush request).
 */
public class LogEntry {

    public final int type;
    public final String content;

    public LogEntry(int type, String content) {
        this.type = type;
        this.content = content;
    }
}
