package com.torbedor.iReader.cache.base;

/**
 * Why an image request of the {@link com.torbedor.iReader.cache.VolleyLoader} failed, with the
 * cache key the request was made for.
 */
public class ErrorVolley extends Exception {

    public final String mCacheKey;

    public ErrorVolley(String cacheKey, String message, Throwable cause) {
        super(message, cause);
        mCacheKey = cacheKey;
    }
}
