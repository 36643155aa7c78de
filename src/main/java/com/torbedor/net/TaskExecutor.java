/*
 * Static shared pool; its SynchronousQueue holds no tasks, so each execute uses an idle thread or
 * starts one, and threads beyond three retire after 600 idle seconds.
 */
package com.torbedor.net;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static ThreadPoolExecutor executor;

    static {
        executor = new ThreadPoolExecutor(3,Integer.MAX_VALUE, 600L,TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }
    private TaskExecutor(){}

    public static void execute(Runnable runnable){
        executor.execute(runnable);
    }
}
