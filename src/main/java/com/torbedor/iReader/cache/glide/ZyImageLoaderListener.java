package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Hears the end of an image load of the {@link ZyImageLoader}, on the main thread. url is the
 * url the load was asked for; isCache is true when the bitmap came from the memory cache.
 */
public interface ZyImageLoaderListener {

    void onResponse(Bitmap bitmap, String url, boolean isCache);

    void onError(Exception e, String url, Drawable errorDrawable);
}
