/*
 * Callback receiving an HttpEvent and its throwable, returning a boolean.
 */
package com.torbedor.net;

public interface ErrorHandler {
    boolean onError(HttpEvent event, Throwable throwable);
}
