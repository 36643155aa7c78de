package com.torbedor.analytics;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue of tracking tasks, in the order they were added; TrackTaskManagerThread takes them
 * one by one and runs them.
 */
public class TrackTaskManager {

    private static final TrackTaskManager INSTANCE = new TrackTaskManager();

    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    private TrackTaskManager() {
    }

    public static TrackTaskManager getInstance() {
        return INSTANCE;
    }

    public void addTrackEventTask(Runnable task) {
        tasks.add(task);
    }

    /**
     * The oldest task, waiting for one when the queue is empty.
     */
    public Runnable takeTrackEventTask() throws InterruptedException {
        return tasks.take();
    }

    /**
     * The oldest task, or null when the queue is empty.
     */
    public Runnable pollTrackEventTask() {
        return tasks.poll();
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }
}
