package com.torbedor.monitor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The lines waiting to be written to the monitor log: LogLineStream puts them, LogWriteThread
 * takes them.
 */
public class MonitorQueue {

    private static final BlockingQueue<LogEntry> QUEUE = new LinkedBlockingQueue<>();

    public static BlockingQueue<LogEntry> getQueue() {
        return QUEUE;
    }
}
