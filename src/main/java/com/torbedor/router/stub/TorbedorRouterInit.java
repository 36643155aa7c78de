package com.torbedor.router.stub;

/**
 * The route table of the main module, which the router's build step writes from the classes
 * that carry a route. No class of the app carries one, so the table registers nothing; routes
 * are added at run time through RouterManager/ActivityRouter.addActivityRoute and friends, and
 * plugins bring their own TorbedorRouterMapping_<plugin>.
 */
public class TorbedorRouterInit {
    public static void init() {
    }
}
