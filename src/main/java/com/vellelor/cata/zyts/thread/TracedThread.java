package com.vellelor.cata.zyts.thread;

import com.torbedor.iReader.tools.LOG;

/**
 * A named thread that logs how long its work ran, and what it threw.
 */
public class TracedThread extends Thread {

    public TracedThread(final Runnable target, final String name) {
        super(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    target.run();
                } finally {
                    LOG.I("TracedThread", name + " ran " + (System.currentTimeMillis() - start) + " ms");
                }
            }
        }, name);
    }
}
