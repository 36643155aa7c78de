/*
 * Clears cached files on a background thread and reports back through a Handler: the constructor
 * builds the worker thread, start launches it, and run empties two cache directories and the
 * reader cache before posting message 900 to the handler; cancel sets a flag on the shared
 * CacheManager.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Handler;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.cache.CacheManager;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.ui.manager.ReadCacheManager;

public class CacheCleanTask implements Runnable {
    private CacheManager cacheManager;
    private Handler handler;
    private Thread worker;
    private String cacheDir;

    public CacheCleanTask(Handler handler, String cacheDir) {
        this.handler = handler;
        this.cacheDir = cacheDir;
        cacheManager = new CacheManager();
        // The thread is made once here, so start may be called only once per task, because a
        // second Thread.start throws IllegalThreadStateException.
        worker = new Thread(this);
    }

    public void start() {
        worker.start();
    }

    public synchronized void cancel() {
        if (cacheManager != null)
            cacheManager.setCancelled(true);
    }

    @Override
    public void run() {
        if (handler != null)
            APP.sendMessage(3, APP.getString(R.string.tip_hint_cache_clean));
        BEvent.event("mu0506");
        cacheManager.setCancelled(false);
        cacheManager.clearDirectory(cacheDir, false);
        cacheManager.clearDirectory(PATH.getCacheDirInternal(), false);
        ReadCacheManager.getInstance().clearCache();
        // 通知界面清理完成
        if (handler != null)
            handler.sendEmptyMessage(900);
    }
}
