package com.torbedor.iReader.app;

import com.torbedor.iReader.threadpool.ThreadPoolManager;

import java.util.ArrayList;

/**
 * The launch's background work: the tasks added are run on the thread pool when the launch
 * executes them, each once.
 */
public class StartupTasks {

    private final ArrayList<Runnable> tasks = new ArrayList<>();

    public synchronized void add(Runnable task) {
        if (task != null) {
            tasks.add(task);
        }
    }

    public synchronized void execute() {
        for (Runnable task : tasks) {
            ThreadPoolManager.execute(task);
        }
        tasks.clear();
    }
}
