package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * Hears the end of an image request of the {@link VolleyLoader}, on the main thread.
 * isImmediate is true when the bitmap came from the memory cache within the call itself.
 */
public interface ImageListener {

    void onResponse(ImageContainer response, boolean isImmediate);

    void onErrorResponse(ErrorVolley error);
}
