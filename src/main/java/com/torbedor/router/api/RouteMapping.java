/*
 * Implemented by mapping classes that RouterManager loads by name, instantiates and calls
 * loadRoutes on.
 */
package com.torbedor.router.api;

public interface RouteMapping {

    void loadRoutes();
}
