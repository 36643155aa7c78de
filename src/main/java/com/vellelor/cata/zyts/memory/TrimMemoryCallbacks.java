/*
 * Bridges the platform's ComponentCallbacks2 memory signals to the CacheManager held by the
 * CacheHolder superclass. A low-memory signal clears the cache memory, trim requests pass their
 * level through, and configuration changes are ignored.
 */
package com.vellelor.cata.zyts.memory;

import android.annotation.TargetApi;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;

import com.torbedor.iReader.cache.CacheHolder;

/**
 * 主要用来更灵活的控制内存缓存的释放
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TrimMemoryCallbacks extends CacheHolder implements ComponentCallbacks2 {


    public TrimMemoryCallbacks(CacheManager cacheManager) {
        super(cacheManager);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //不需要处理此事件
    }

    /**
     * 此回调在手机处于低内存时调用
     */
    @Override
    public void onLowMemory() {
        // cacheManager may be null, in which case the low-memory signal is dropped.
        if(cacheManager != null){
            cacheManager.clearMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {

        if (cacheManager != null) {
            // The trim level is forwarded unchanged, so the CacheManager decides how to handle
            // each level.
            cacheManager.trimMemory(level);
        }
    }
}
