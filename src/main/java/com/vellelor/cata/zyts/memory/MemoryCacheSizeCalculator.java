/*
 * Computes a memory-cache size in bytes once, at construction. The size is the bytes of one full
 * screen at 4 bytes per pixel, times a screens factor, capped by a fixed tier chosen from the
 * app's memory class. Callers go through Builder, which obtains the ActivityManager from the
 * Context and range-checks each factor before build(). getMemoryCacheSize then returns the stored
 * value.
 */
package com.vellelor.cata.zyts.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

/**内存缓存大小计算
 * 取屏幕大小换算的缓存与上限中的较小值, 上限如下:
 * 1.应用可用内存低于32MB,返回4MB
 * 2.低于64MB,返回6MB
 * 3.否则 返回10MB
 *
 */
public final class MemoryCacheSizeCalculator {

    private static final float DEFAULT_MAX_SIZE_MULTIPLIER = 0.33f;
    private static final float DEFAULT_BITMAP_POOL_SCREENS = 0.4f;
    /**
     * The default target is one full screen's worth of pixels.
     */
    private static final float DEFAULT_MEMORY_CACHE_SCREENS = 1f;
    // 每个像素4个字节
    private static final int BYTES_PER_PIXEL = 4;

    private static final int DEFAULT_POOL_SCALE = 2;

    private static final int BYTES_PER_MB = 1024 * 1024;

    private static final String TAG = "jBjjNjNjN";

    private final int memoryCacheSize;


    private Context context;

    /**
     * Package-private, so construction goes through Builder. Example: a 1080x1920 display gives
     * 1080*1920*4 = 8,294,400 bytes. With the default factor of 1.0 and a memory class of 64 MB or
     * more, the cap is 10,485,760, so the target of 8,294,400 is kept.
     */
    MemoryCacheSizeCalculator(Context context, ActivityManager activityManager, float memoryCacheScreens, float bitmapPoolScreens, float maxSizeMultiplier) {
        Resources res = context.getResources();
        this.context = context;
        // 允许使用的最大内存
        int maxSize = getMaxSize(activityManager);
        // 计算当前显示属性的最大缓存大小
        DisplayMetrics dm = res.getDisplayMetrics();
        int screenSize = dm.widthPixels * dm.heightPixels * BYTES_PER_PIXEL;
        int targetSize = Math.round(screenSize * memoryCacheScreens);
        // Keeps the smaller of the target and the tier cap; when they are equal, the target is
        // used.
        if (targetSize <= maxSize) {
            memoryCacheSize = targetSize;
        } else {
            memoryCacheSize = maxSize;
        }

    }

    /**
     * Maps the memory class, which ActivityManager reports in MB, to a fixed cap. Below 32 MB
     * gives 4 MB, below 64 MB gives 6 MB, and anything else gives 10 MB. For example, a memory
     * class of 48 yields 6 * 1,048,576 = 6,291,456 bytes.
     */
    private int getMaxSize(ActivityManager activityManager) {
        final int memoryClassBytes = Math.min(activityManager.getMemoryClass() * 1024 * 1024,Integer.MAX_VALUE);
        int size = 0 ;
        if(memoryClassBytes < 32 * BYTES_PER_MB){
            size = 4 * BYTES_PER_MB;
        }else if (memoryClassBytes < 64 * BYTES_PER_MB){
            size =  6 * BYTES_PER_MB;
        }else {
            size = 10 * BYTES_PER_MB;
        }
        return size;
    }

    public int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    /**
     * Turns a byte count into a human-readable size string using the platform Formatter and the
     * stored Context.
     */
    private String formatSize(int size){
        return Formatter.formatFileSize(context,size);
    }

    /**
     * Collects the Context and the sizing factors, starting from the default constants above. The
     * ActivityManager comes from the Context's activity system service at construction.
     */
    public static final class Builder {

        private Context context;
        private ActivityManager activityManager;
        private float memoryCacheScreens = DEFAULT_MEMORY_CACHE_SCREENS;
        private float bitmapPoolScreens = DEFAULT_BITMAP_POOL_SCREENS;
        private float maxSizeMultiplier = DEFAULT_MAX_SIZE_MULTIPLIER;

        public Builder(Context context) {
            this.context = context;
            this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        public MemoryCacheSizeCalculator build() {
            return new MemoryCacheSizeCalculator(context, activityManager, memoryCacheScreens,
                    bitmapPoolScreens, maxSizeMultiplier);
        }

        /**
         * Rejects values outside the range 0 to 1 inclusive with an IllegalArgumentException
         * before storing anything.
         */
        public Builder setMaxSizeMultiplier(float maxSizeMultiplier) {
            if (maxSizeMultiplier < 0.0F || maxSizeMultiplier > 1.0F) {
                throw new IllegalArgumentException("maxSizeMultiplier 必须在0到1之间");
            }
            this.maxSizeMultiplier = maxSizeMultiplier;
            return this;
        }

        /**
         * Negative values throw. Zero is accepted and leads to a cache size of zero, because the
         * target of 0 never exceeds the cap.
         */
        public Builder setMemoryCacheScreens(float memoryCacheScreens) {
            if (memoryCacheScreens < 0.0F) {
                throw new IllegalArgumentException("memoryCacheScreens 必须大于0");
            }

            this.memoryCacheScreens = memoryCacheScreens;
            return this;
        }

        /**
         * Accepts values from 0 to 1 inclusive; anything outside that range throws an
         * IllegalArgumentException.
         */
        public Builder setBitmapPoolScreens(float bitmapPoolScreens) {
            if (bitmapPoolScreens < 0.0F || bitmapPoolScreens > 1.0F) {
                throw new IllegalArgumentException("maxSizeMultiplier 必须在0到1之间");
            }
            this.bitmapPoolScreens = bitmapPoolScreens;
            return this;
        }
    }
}
