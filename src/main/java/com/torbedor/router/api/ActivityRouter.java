/*
 * Keeps a process-wide map from route path to Activity class and turns a path into a Postcard
 * naming that class. Lookups are exact string matches on the whole path, so a path with extra
 * query parameters misses. An unmatched path still yields a Postcard, with a null class name and
 * an empty plugin name.
 */
package com.torbedor.router.api;

import android.app.Activity;
import android.net.Uri;

import com.torbedor.router.stub.TorbedorRouterInit;

import java.util.HashMap;
import java.util.Map;

public class ActivityRouter {
    private static final String TAG = "ARouter";

    private boolean initialized;
    private static final ActivityRouter INSTANCE = new ActivityRouter();
    /**
     * Plain HashMap with no locking; adding the same path again replaces the earlier class.
     */
    private Map<String, Class<? extends Activity>> activityRoutes = new HashMap<>();

    private ActivityRouter() {

    }

    public static ActivityRouter getInstance() {
        return INSTANCE;
    }

    public void addActivityRoute(String path, Class<? extends Activity> clz) {
        activityRoutes.put(path, clz);
        String message = "add: routeMap=" + activityRoutes;
    }

    public void addActivityRoutes(Map<String, Class<? extends Activity>> routeMap) {
        if (routeMap != null) {
            activityRoutes.putAll(routeMap);
        }
    }

    /**
     * Runs once. It calls the same TorbedorRouterInit.init as RouterManager.init.
     */
    public void init() {
        if (initialized) {
            return;
        }
        TorbedorRouterInit.init();

        initialized = true;
    }

    /**
     * Returns the live map, so changes made by callers affect routing.
     */
    public Map<String, Class<? extends Activity>> getActivityRoutes() {
        return activityRoutes;
    }


    public Postcard buildRequest(String path, RouteCallback routerCallback) {

        Class<? extends Activity> activiyClz = this.activityRoutes.get(path);
        if (activiyClz == null) {
            return new Postcard(Uri.parse(path), null, routerCallback, null, "");
        }

        return new Postcard(Uri.parse(path), activiyClz.getName(), routerCallback, null, "");
    }

    public Postcard buildRequest(String path) {
        return buildRequest(path, null);
    }
}
