package com.torbedor.router.api;

/**
 * No route is registered for a path.
 */
public class NoRouteFoundException extends Exception {
    public NoRouteFoundException(String message) {
        super(message);
    }
}
