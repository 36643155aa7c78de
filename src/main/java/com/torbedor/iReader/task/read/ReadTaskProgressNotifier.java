package com.torbedor.iReader.task.read;

import com.torbedor.iReader.task.ReadDuration;

/**
 * The read task's progress while a book is listened to from the shelf (no reading screen is up):
 * it holds the duration that counts toward the task and whether it is counting.
 */
public class ReadTaskProgressNotifier {

    private static final ReadTaskProgressNotifier INSTANCE = new ReadTaskProgressNotifier();

    private ReadDuration readDuration;
    private boolean running;

    public static ReadTaskProgressNotifier getInstance() {
        return INSTANCE;
    }

    public synchronized void setReadTaskReadDuration(ReadDuration duration) {
        readDuration = duration;
    }

    public synchronized ReadDuration getReadTaskReadDuration() {
        return readDuration;
    }

    public synchronized void startReadTask() {
        running = readDuration != null;
    }

    public synchronized void pauseReadTask() {
        running = false;
    }

    public synchronized boolean isRunning() {
        return running;
    }
}
