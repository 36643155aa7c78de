package com.vellelor.cata.zyts.feature;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.vellelor.cata.zyts.R;

/**
 * What the device currently lets the app do: draw its eye-protection filter over the screen (the
 * "display over other apps" setting, read once and again on refresh), receive books over Wi-Fi,
 * read the user's pictures; and the way to the app's system settings page to change it.
 */
public class FeatureSwitch {

    /** Exists once the switch state has been read. */
    public static FeatureSwitch instance;

    private boolean overlayAllowed;

    public interface OnSwitchChangedListener {
        void onSwitchChanged(boolean enabled);
    }

    /** Whether the filter may be drawn over the screen. */
    public static boolean isEnabled() {
        if (instance == null) {
            refresh();
        }
        return instance.overlayAllowed;
    }

    /** Reads the state again (after the user may have changed it in the system settings). */
    public static void refresh() {
        FeatureSwitch s = instance != null ? instance : new FeatureSwitch();
        Context context = APP.getAppContext();
        s.overlayAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (context != null && Settings.canDrawOverlays(context));
        instance = s;
    }

    public static void refreshState() {
        refresh();
    }

    /** Books are sent to the app over Wi-Fi: without a Wi-Fi connection the user is told so. */
    public static boolean canUseWifiTransfer(Activity activity) {
        Context context = activity != null ? activity : APP.getAppContext();
        if (DeviceInfor.getNetType(context) != DeviceInfor.NET_TYPE_WIFI) {
            APP.showToast(R.string.wifi_transfer_need_wifi);
            return false;
        }
        return true;
    }

    public static boolean isWifiTransferEnabled(Activity activity) {
        return canUseWifiTransfer(activity);
    }

    /** Runs the action once the app may read the user's pictures, asking for it first if needed. */
    public static void runIfPermitted(final Runnable action) {
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (com.vellelor.cata.zyts.permission.FeatureSwitch.hasPermission(permission)) {
            action.run();
            return;
        }
        com.vellelor.cata.zyts.permission.FeatureSwitch.requestPermissions(new String[]{permission}, 0,
                new com.vellelor.cata.zyts.permission.FeatureSwitch.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            action.run();
                        }
                    }
                });
    }

    /** Opens the system settings page of the package. */
    public static void openAppSettings(Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            APP.startActivity(intent);
        }
    }
}
