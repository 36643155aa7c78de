package com.vellelor.cata.zyts.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torbedor.iReader.app.APP;

/**
 * Asks the user for a runtime permission the gentle way: a tip explaining why is shown on the
 * screen first, the system request follows a moment later, and a refusal is remembered (by time,
 * under a key) so the app does not ask again too soon. The result reaches the callback given with
 * the request: a current callback at once, a pending one when the screen dispatches it (on resume).
 * Screens forward their permission results through onRequestPermissionsResult.
 */
public class FeatureSwitch {

    /** How long a refusal keeps the app from asking again: two days. */
    public static final long REQUEST_INTERVAL_MS = 2L * 24 * 60 * 60 * 1000;
    /** How long the tip stays alone on screen before the system request. */
    public static final long REQUEST_DELAY_MS = 1500;

    private static final String PREFS = "permission_request";

    public interface PermissionCallback {
        default void onPermissionResult(boolean granted) {
            onResult(granted);
        }

        default void onResult(boolean granted) {
        }
    }

    /** Gets the result as soon as it arrives. */
    public static PermissionCallback currentCallback;
    /** Gets the result when the screen calls dispatchPendingCallback. */
    public static PermissionCallback pendingCallback;

    private static int sRequestCode = -1;
    private static Boolean sPendingResult;
    private static View sTipView;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean hasPermission(String permission) {
        Context context = APP.getAppContext();
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether a request time is kept under key. */
    public static boolean hasFlag(String key) {
        return prefs().contains(key);
    }

    public static void clearFlag(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void saveRequestTime(String key) {
        prefs().edit().putLong(key, System.currentTimeMillis()).apply();
    }

    /** True when nothing is kept under key, or the time kept is REQUEST_INTERVAL_MS or more ago. */
    public static boolean isIntervalExpired(String key) {
        long time = prefs().getLong(key, 0);
        return time <= 0 || System.currentTimeMillis() - time >= REQUEST_INTERVAL_MS;
    }

    /** Shows why the permission is needed, as a bar at the top of the container. */
    public static void showPermissionTip(ViewGroup container, String tip) {
        hidePermissionTip();
        if (container == null) {
            return;
        }
        TextView view = new TextView(container.getContext());
        view.setText(tip);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC333333);
        int pad = (int) (12 * container.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER_VERTICAL);
        if (container instanceof FrameLayout) {
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        } else {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        sTipView = view;
    }

    public static void showRationale(ViewGroup root, String tip) {
        showPermissionTip(root, tip);
    }

    public static void hidePermissionTip() {
        View view = sTipView;
        sTipView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Runs the request a moment after the tip has appeared. */
    public static void scheduleRequest(String[] permissions, Runnable request) {
        sHandler.postDelayed(request, REQUEST_DELAY_MS);
    }

    public static void requestPermissions(String[] permissions, Runnable request) {
        scheduleRequest(permissions, request);
    }

    /** Asks the system from the screen in front; the result goes to callback as soon as it comes. */
    public static void requestPermissions(String[] permissions, int requestCode, PermissionCallback callback) {
        currentCallback = callback;
        request(permissions, requestCode);
    }

    /** Asks the system; the result waits for dispatchPendingCallback. */
    public static void requestPermissionWithCallback(String[] permissions, int requestCode, PermissionCallback callback) {
        pendingCallback = callback;
        sPendingResult = null;
        request(permissions, requestCode);
    }

    private static void request(String[] permissions, int requestCode) {
        Activity activity = APP.getCurrActivity();
        sRequestCode = requestCode;
        if (activity == null) {
            onResult(hasAll(permissions));
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private static boolean hasAll(String[] permissions) {
        for (String p : permissions) {
            if (!hasPermission(p)) {
                return false;
            }
        }
        return true;
    }

    /** Screens hand their permission results here. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != sRequestCode || (currentCallback == null && pendingCallback == null)) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
        }
        onResult(granted);
    }

    private static void onResult(boolean granted) {
        sRequestCode = -1;
        PermissionCallback callback = currentCallback;
        currentCallback = null;
        if (pendingCallback != null) {
            sPendingResult = granted;
        }
        if (callback != null) {
            callback.onPermissionResult(granted);
        }
    }

    /** Hands a result that has arrived to the pending callback; without a result, it keeps waiting. */
    public static void dispatchPendingCallback() {
        PermissionCallback callback = pendingCallback;
        Boolean result = sPendingResult;
        if (callback == null || result == null) {
            return;
        }
        pendingCallback = null;
        sPendingResult = null;
        callback.onPermissionResult(result);
    }

    /** Opens the system settings page of the app packageName (to grant its permissions). */
    public static void openAppSettings(Activity activity, String packageName) {
        if (activity == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(android.net.Uri.fromParts("package", packageName, null));
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // no settings screen to open
        }
    }
}
