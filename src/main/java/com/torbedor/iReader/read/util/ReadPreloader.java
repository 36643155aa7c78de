package com.torbedor.iReader.read.util;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.threadpool.ThreadPoolManager;

/**
 * Reads the reader's settings in the background once the launch screen shows, so that opening a
 * book does not wait for them.
 */
public class ReadPreloader {

    private static volatile boolean done;

    public static void preload() {
        if (done) {
            return;
        }
        done = true;
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                ConfigMgr.getInstance().getReadConfig();
                ConfigMgr.getInstance().getGeneralConfig();
            }
        });
    }
}
