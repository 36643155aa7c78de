/*
 * Rejection handler that ignores the rejecting executor and resubmits the task to the shared extra
 * pool from ThreadPools.
 */
package com.vellelor.cata.zyts.params;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class FallbackRejectedHandler implements RejectedExecutionHandler {
    public FallbackRejectedHandler() {

    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor tpe) {
        ThreadPools.getExtraPool().execute(runnable);

    }
}
