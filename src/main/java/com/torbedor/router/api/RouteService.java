package com.torbedor.router.api;

/**
 * Service routing.
 */
public interface RouteService {
}
