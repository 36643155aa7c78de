/*
 * Builds and launches one navigation request from a route Uri, a target activity class name, a
 * Bundle of extras filled through chained with* setters, optional intent flags and a type that
 * picks between a direct launch and a container activity. Outside container mode, each launch
 * method follows the same order. If no class name is set, the plugin init callback first gets the
 * path and extras. Then the route callback hears onIntercept, the explicit intent is started, and
 * onFound or onLost follows. Results for navigateForResult come back through a headless
 * CallbackFragment attached to the calling activity.
 */
package com.torbedor.router.api;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class Postcard {
    /**
     * Values for type. navigate and startForResult branch only on TYPE_CONTAINER, so TYPE_ACTIVITY
     * and TYPE_FRAGMENT both take the direct-launch path.
     */
    public final static int TYPE_ACTIVITY = 1;
    public final static int TYPE_CONTAINER = 2;
    public final static int TYPE_FRAGMENT = 3;
    /**
     * Tag under which the result-forwarding fragment is looked up and reused, so repeated launches
     * from one activity share a single instance.
     */
    private final static String FRAGMENT_TAG = "com.xj.router.api.Postcard";        //默认Fragment的TAG

    /**
     * One Bundle is shared by every launch from this postcard. initPlugin and the container
     * methods also write keys such as "path" into it, so those keys ride along on any later
     * launch.
     */
    private Bundle extras;  // 传递的参数
    /**
     * Applied only by navigate, and only when positive.
     */
    private int flags;
    private final RouteCallback callback;
    private final Uri uri;
    private String activityName;
    private RouterInitCallback initCallback;
    private String pluginId;
    private int type;

    public Postcard(Uri uri, String activityName, RouteCallback callback, int type) {
        this.uri = uri;
        this.activityName = activityName;
        this.callback = callback;
        this.extras = new Bundle();
        this.type = type;
    }

    /**
     * This constructor is the only one that sets initCallback and pluginId. It leaves type at 0,
     * so these postcards never take the container path.
     */
    public Postcard(Uri uri, String activityName, RouteCallback callback, RouterInitCallback initCallback, String pluginId) {
        this.uri = uri;
        this.activityName = activityName;
        this.callback = callback;
        this.extras = new Bundle();
        this.initCallback = initCallback;
        this.pluginId = pluginId;
    }

    private void notifyArrival(Context context) {
        if (callback != null) {
            callback.onFound(context, uri);
        }
    }

    /**
     * Opens the immersive or normal container activity depending on the "is_full_screen" extra,
     * passing the route path so the container can resolve the page. No route callbacks fire on
     * this path.
     */
    private void startContainer(Activity activity) {
        if (TextUtils.isEmpty(activityName)) {
            initPlugin();
        }
        if (extras == null) {
            extras = new Bundle();
        }
        ComponentName componentName;
        if (extras.getBoolean("is_full_screen")) {
            componentName = new ComponentName(activity.getPackageName(), ActivityContainerImmersion.class.getName());
        } else {
            componentName = new ComponentName(activity.getPackageName(), ActivityContainer.class.getName());
        }

        Intent intent = new Intent();
        intent.setComponent(componentName);
        // These keys are written into the shared extras themselves before the copy into the
        // intent, so they stay in this postcard's Bundle afterwards.
        extras.putBoolean("BUNDLE_KEY_SKIP_START_ACTIVITY", true);
        extras.putString("path", uri.getPath());
        intent.putExtras(extras);
        // The value is true unless "newActivity" was set to true. For example,
        // withBoolean("newActivity", true) sends false.
        intent.putExtra("isFromLogin", extras == null || !extras.getBoolean("newActivity"));
        activity.startActivity(intent);
    }

    /**
     * Only these two exception types also reach onArrival. Any other failure, for example a
     * SecurityException, reports onLost alone.
     */
    private void handleNotFound(Exception e, Context context) {
        if (e instanceof ClassNotFoundException || e instanceof ActivityNotFoundException) {
            if (callback != null) {
                callback.onArrival(context, uri);
            }
        }
    }

    /**
     * Same as startContainer, but the container is started for a result, so the reply goes to the
     * calling activity's onActivityResult with requestCode.
     */
    private void startContainerForResult(Activity activity, int requestCode) {
        if (TextUtils.isEmpty(activityName)) {
            initPlugin();
        }
        if (extras == null) {
            extras = new Bundle();
        }
        ComponentName componentName;
        if (extras.getBoolean("is_full_screen")) {
            componentName = new ComponentName(activity.getPackageName(), ActivityContainerImmersion.class.getName());
        } else {
            componentName = new ComponentName(activity.getPackageName(), ActivityContainer.class.getName());
        }

        Intent intent = new Intent();
        intent.setComponent(componentName);
        extras.putBoolean("BUNDLE_KEY_SKIP_START_ACTIVITY", true);
        extras.putString("path", uri.getPath());
        intent.putExtras(extras);
        intent.putExtra("isFromLogin", extras == null || !extras.getBoolean("newActivity"));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands the plugin init callback the route path and the live extras Bundle, so anything it
     * adds is carried by the intent built right after. Without an init callback this does nothing.
     */
    private void initPlugin() {
        if (initCallback == null) {
            return;
        }
        extras.putString("path", uri.getPath());
        initCallback.onRouteArgs(pluginId, extras);
    }

    private void notifyError(Context context, Exception exception) {
        if (callback != null) {
            callback.onLost(context, uri, exception);
        }
    }

    private void notifyStart(Context context) {
        if (callback != null) {
            callback.onIntercept(context, uri);
        }
    }

    /**
     * Reuses the fragment stored under FRAGMENT_TAG or adds a new one. commitAllowingStateLoss
     * lets the add go through even after the activity saved its state. executePendingTransactions
     * makes the fragment attached before startActivityForResult is called on it.
     */
    private CallbackFragment getCallbackFragment(Activity context) {
        CallbackFragment callbackFragment = (CallbackFragment) context.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (callbackFragment == null) {
            callbackFragment = new CallbackFragment();
            FragmentManager fragmentManager = context.getFragmentManager();
            fragmentManager.beginTransaction().add(callbackFragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // 强制立即执行上面提交的事务
            fragmentManager.executePendingTransactions();
        }
        return callbackFragment;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void navigate(Activity context) {
        if (type == TYPE_CONTAINER) {
            startContainer(context);
            return;
        }
        if (TextUtils.isEmpty(activityName)) {
            initPlugin();
        }
        notifyStart(context);
        boolean success = false;
        try {
            Intent intent = new Intent();
            // The target is resolved in the calling app's package, with activityName as the class
            // name.
            ComponentName componentName = new ComponentName(context.getPackageName(), activityName);
            intent.setComponent(componentName);
            intent.putExtras(extras);
            if (flags > 0) {
                intent.addFlags(flags);
            }
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            notifyError(context, e);
            // onLost is always reported first. Only a ClassNotFoundException or an
            // ActivityNotFoundException also reports onArrival.
            handleNotFound(e, context);
        }

        // onFound fires only when startActivity returned without throwing.
        if (success) {
            notifyArrival(context);
        }
    }

    /**
     * Ignores type and always launches directly. The listener is handed to the shared fragment,
     * which starts the activity, so the result comes back to that fragment rather than to the
     * activity.
     */
    public void navigateForResult(Activity context, int requestCode, ActivityResultListener listener) {
        if (TextUtils.isEmpty(activityName)) {
            initPlugin();
        }
        notifyStart(context);
        boolean success = false;
        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(context.getPackageName(), activityName);
            intent.setComponent(componentName);
            intent.putExtras(extras);
            CallbackFragment callbackFragment = getCallbackFragment(context);
            callbackFragment.setListener(listener).startActivityForResult(intent, requestCode);
            success = true;
        } catch (Exception ex) {
            notifyError(context, ex);
            handleNotFound(ex, context);
        }
        if (success) {
            notifyArrival(context);
        }
    }

    public void navigateForResultDefault(Activity context, ActivityResultListener listener) {
        // Uses a fixed request code of 10.
        navigateForResult(context, 10, listener);
    }

    /**
     * The result goes to the calling activity's own onActivityResult rather than to a listener.
     * Unlike navigate, flags are not applied here.
     */
    public void startForResult(Activity context, int requestCode) {
        if (type == TYPE_CONTAINER) {
            startContainerForResult(context, requestCode);
            return;
        }
        if (TextUtils.isEmpty(activityName)) {
            initPlugin();
        }
        notifyStart(context);
        boolean success = false;
        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(context.getPackageName(), activityName);
            intent.setComponent(componentName);
            intent.putExtras(extras);
            context.startActivityForResult(intent, requestCode);
            success = true;
        } catch (Exception ex) {
            notifyError(context, ex);
            handleNotFound(ex, context);
        }
        if (success) {
            notifyArrival(context);
        }
    }

    /**
     * Merges the given keys into the extras, replacing any existing values with the same key. A
     * null bundle leaves the extras unchanged.
     */
    public Postcard withExtras(Bundle bundle) {
        if (bundle != null) {
            extras.putAll(bundle);
        }
        return this;
    }

    /**
     * Each with* setter writes into the same shared Bundle and returns this for chaining. A later
     * call with the same key overwrites the earlier value.
     */
    public Postcard withFloat(String key, float value) {
        extras.putFloat(key, value);
        return this;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Postcard withParcelable(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    public Postcard withSerializable(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    public Postcard withStringArray(String key, String[] value) {
        extras.putStringArray(key, value);
        return this;
    }

    public Postcard withLong(String key, long value) {
        extras.putLong(key, value);
        return this;
    }


    /**
     * The boxed Boolean is unboxed on the put, so passing null throws a NullPointerException.
     */
    public Postcard withBoolean(String key, Boolean value) {
        extras.putBoolean(key, value);
        return this;
    }
}
