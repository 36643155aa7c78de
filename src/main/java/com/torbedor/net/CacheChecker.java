package com.torbedor.net;

/**
 * Offered the cached response of a request before the network answers.
 */
public interface CacheChecker {
    /**
     * @param cache the cached response text
     * @return true when the cached response could be used
     */
    boolean isCacheAvailable(String cache);
}
