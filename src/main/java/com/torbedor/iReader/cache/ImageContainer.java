package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/**
 * The answer to an image request: the bitmap and the cache key the request was made for.
 */
public class ImageContainer {

    public final Bitmap mBitmap;
    public final String mCacheKey;

    public ImageContainer(Bitmap bitmap, String cacheKey) {
        mBitmap = bitmap;
        mCacheKey = cacheKey;
    }
}
