/*
 * Central route registry mapping paths to activity, fragment and service classes, plus a separate
 * path-to-class-name table filled by registerPath. A lookup that misses tries to load a mapping
 * class for paths of the form /plugin/name/... and then checks the maps again, so plugin routes
 * are registered lazily on first use. buildRequest turns a path into a Postcard, while
 * createFragment and createService build fresh instances by reflection. init must run first, since
 * it stores the application and the main-thread Handler that getResources callers and getService's
 * toasts depend on.
 */
package com.torbedor.router.api;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torbedor.router.stub.TorbedorRouterInit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RouterManager {
    private static final String TAG = "ARouter";

    private static final String STUB_PACKAGE = "com.torbedor.router.stub";
    public static final String MAIN_MODULE = "main";
    public static final String PLUGIN_MODULE = "plugin";


    /**
     * Static and set by the first init only.
     */
    private static Application application;
    private static Handler mainHandler;
    private boolean initialized;

    private static final RouterManager INSTANCE = new RouterManager();

    /**
     * One map per target kind; a path may appear in several, and buildRequest prefers the activity
     * entry.
     */
    private Map<String, Class<? extends Activity>> activityRoutes = new HashMap<>();
    private Map<String, Class<? extends Fragment>> fragmentRoutes = new HashMap<>();
    private Map<String, Class<? extends RouteService>> serviceRoutes = new HashMap<>();
    private PluginCallback pluginCallback;
    private ClassLoader classLoader;
    private RouterInitCallback initCallback;
    /**
     * Static and shared by every call: buildRequest clears it first, and loadRouteMapping sets it
     * only when no mapping class was found and an initCallback exists.
     */
    private static String pendingPluginName; //等待加载的插件名
    /**
     * Filled only by registerPath and read by getService and getPathByClassName; it is independent
     * of serviceRoutes, so getService needs a path present in both.
     */
    private Map<String, String> classNameByPath = new HashMap<>();

    public Map<String,Class<? extends RouteService>> getServiceRoutes() {
        return serviceRoutes;
    }

    private RouterManager() {

    }

    /**
     * The callback is what later Postcards for unmatched routes receive, and its presence decides
     * whether loadRouteMapping records pendingPluginName.
     */
    public void setClassLoader(ClassLoader loader, RouterInitCallback callback){
        classLoader = loader;
        initCallback = callback;
    }

    public static Application getApplication() {
        return application;
    }

    public static RouterManager getInstance() {
        return INSTANCE;
    }

    /**
     * 切换到主线程执行
     *
     * @param runnable
     */
    private void runOnMainThread(Runnable runnable) {
        // Runs inline on the main thread and otherwise posts to mainHandler, which stays null
        // until init has run.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Expects paths like "/plugin/abc/page". That one loads
     * com.torbedor.router.stub.TorbedorRouterMapping_abc through the class loader for plugin
     * "abc". Any first segment other than "plugin" loads nothing.
     */
    private void loadRouteMapping(String path) {
        try {
            // substring(1) drops the leading slash. An empty or null path throws here, because
            // only reflection errors are caught below. Example: /abc splits to one segment and
            // returns, and /main/home has module main and loads nothing.
            String[] split = path.substring(1).split("/");
            if (split.length < 2) {
                return;
            }
            String module = split[0];
            String pluginName = split[1];
            if(TextUtils.equals(module,PLUGIN_MODULE)) {
                Class<?> mapping = null;
                try {
                    if(pluginCallback != null) {
                        ClassLoader loader = pluginCallback.getPluginClassLoader(pluginName);
                        // A null loader, or no pluginCallback at all, leaves mapping null, the
                        // same as a missing class.
                        mapping = (loader != null) ? loader.loadClass(STUB_PACKAGE + ".TorbedorRouterMapping_" + pluginName) : null;
                    }
                } catch (ClassNotFoundException e) {
                    // the plugin has no route mapping
                }

                if(mapping == null) {
                    if (initCallback == null) {
                        return;
                    }
                    pendingPluginName = pluginName;
                }

                if(mapping != null) {
                    // The class must have a no-argument constructor and implement RouteMapping.
                    // Callers re-read their maps after this returns, which is how routes added by
                    // loadRoutes are found.
                    RouteMapping mappingObj = (RouteMapping) mapping.newInstance();
                    mappingObj.loadRoutes();
                }
            }
        } catch (IllegalAccessException | InstantiationException e) {
        }
    }

    public void addActivityRoute(String path, Class<? extends Activity> clz) {
        activityRoutes.put(path, clz);
        String message = "add: routeMap=" + activityRoutes;
    }

    public Postcard buildRequest(String path) {
        return buildRequest(path, null);
    }

    /**
     * Returns a new instance on every call, or null when neither the map nor a plugin mapping
     * yields a class or instantiation fails.
     */
    public Fragment createFragment(String path) {
        Class<? extends Fragment> clz = fragmentRoutes.get(path);
        if (clz == null) {
            loadRouteMapping(path);
            clz = fragmentRoutes.get(path);
        }
        if (clz != null) {
            try {
                return clz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Postcard buildRequest(String path, RouteCallback routerCallback) {
        // Cleared first so a plugin name recorded by an earlier request never reaches this
        // Postcard.
        pendingPluginName = "";
        // A load is tried only when the path is in neither map, so a path that has only a service
        // route still triggers one.
        if (this.activityRoutes.get(path) == null && this.fragmentRoutes.get(path) == null) {
            loadRouteMapping(path);
        }

        String className = "";
        int targetType = 0;
        // targetType 1 marks an activity and 2 a fragment; an activity route wins when both exist.
        if (this.activityRoutes.get(path) != null) {
            className = this.activityRoutes.get(path).getName();
            targetType = 1;
        } else if (this.fragmentRoutes.get(path) != null) {
            className = this.fragmentRoutes.get(path).getName();
            targetType = 2;
        }

        // Unmatched paths get a Postcard with a null class name, the init callback and whatever
        // plugin name loadRouteMapping left. For example, /plugin/abc/page leaves abc when its
        // loader has no mapping class and initCallback is set.
        if (TextUtils.isEmpty(className)) {
            return new Postcard(Uri.parse(path), null, routerCallback, initCallback, pendingPluginName);
        }
        return new Postcard(Uri.parse(path), className, routerCallback, targetType);
    }

    /**
     * Linear scan returning the first path whose registered class name equals className; when
     * several paths share one, HashMap iteration order decides which. Every entry is logged at
     * error level along the way.
     */
    public String getPathByClassName(String className) {
        Log.e("PatchFragmentFactory", "pathMap size:" + classNameByPath.size());
        Iterator<Map.Entry<String, String>> iterator = classNameByPath.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            Log.e("PatchFragmentFactory", "val:" + next.getValue() + " key:" + next.getKey());
            if (next.getValue().equals(className)) {
                return next.getKey();
            }
        }
        return null;
    }

    public Object createService(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // getInstance is this same singleton, so this reads serviceRoutes; each successful call
        // builds a new instance.
        Map<String,Class<? extends RouteService>> serviceRouteMap = RouterManager.getInstance().getServiceRoutes();
        Class<? extends RouteService> routeServiceClz = serviceRouteMap.get(path);
        if (routeServiceClz == null) {
            loadRouteMapping(path);
            routeServiceClz = serviceRouteMap.get(path);
        }

        try {
            if (routeServiceClz != null) {
                return routeServiceClz.newInstance();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Map<String, Class<? extends Activity>> getActivityRoutes() {
        return activityRoutes;
    }

    public void addService(String path, Class<? extends RouteService> clz) {
        serviceRoutes.put(path, clz);
        String message = "add: routeMap=" + activityRoutes;
    }

    public void addFragmentRoute(String path, Class<? extends Fragment> clz) {
        fragmentRoutes.put(path, clz);
        String message = "add: routeMap=" + activityRoutes;
    }

    public void addActivityRoutes(Map<String, Class<? extends Activity>> routeMap) {
        if (routeMap != null) {
            activityRoutes.putAll(routeMap);
        }
    }

    /**
     * Later calls return at once, keeping the first application and handler.
     */
    public void init(Application application) {
        if (initialized) {
            return;
        }
        RouterManager.application = application;
        mainHandler = new Handler(Looper.getMainLooper());
        TorbedorRouterInit.init();
        initialized = true;
    }

    /**
     * pluginCallback is replaced on every call, even when init was already done.
     */
    public void init(Application application, PluginCallback routerPluginCallBack) {
        init(application);
        this.pluginCallback = routerPluginCallBack;
    }

    /**
     * Succeeds only if registerPath has bound the path and createService can build it; on either
     * miss a long toast is shown on the main thread and null is returned. clazz only names the
     * class in the toast, and the cast to T is unchecked, so a mismatched type shows up as a
     * ClassCastException where the caller uses the result.
     */
    public <T> T getService(final Class<? extends T> clazz, final String path) throws NoRouteFoundException {
        // An empty stored class name counts as unbound, the same as a missing entry.
        boolean routeNotBind = TextUtils.isEmpty(classNameByPath.get(path));
        if (routeNotBind) {
            loadRouteMapping(path);
            routeNotBind = TextUtils.isEmpty(classNameByPath.get(path));
            if (routeNotBind) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(application, "Class not bind router \n ClassName = ["
                                + clazz.getSimpleName() + "]", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
        }
        Object routeObject = createService(path);
        if (routeObject == null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(application, "There's no route matched!\n Path = [" + path + "]",
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        if (routeObject == null) {
            return null;
        }
        return (T) routeObject;
    }

    /**
     * Registering a path again replaces its class name. The plugin callback receives the arguments
     * in reverse order, class name first.
     */
    public void registerPath(String path, String classname) {
        classNameByPath.put(path, classname);
        if (pluginCallback != null) {
            pluginCallback.onPathRegistered(classname, path);
        }
    }
}
