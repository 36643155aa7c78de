/*
 * Shows an eye-protection colour overlay (ScreenFilterView) whose colour, intensity and dim come
 * from the read config. requestUpdate starts the service with an "update" boolean that shows or
 * hides the overlay. A start without that extra creates the overlay or pushes the current config
 * values into it. startService and stopService wrap the platform calls and print any throwable.
 * onCreate stops the service at once when there is no current activity, and onDestroy detaches a
 * visible overlay.
 */
package com.torbedor.iReader.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.vellelor.cata.zyts.feature.FeatureSwitch;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class ScreenFilterService extends Service {

    private com.torbedor.iReader.View.box.ScreenFilterView filterView;
    private KeyguardManager keyguardManager;

    private boolean running = false;

    public static void requestUpdate(Context context, boolean enable) {
        // Does nothing unless eye protection is on in config. When FeatureSwitch is off, a show
        // request is turned into a hide request.
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            if (enable && !FeatureSwitch.isEnabled())
                enable = false;
            Intent intent = new Intent(context, ScreenFilterService.class);
            intent.putExtra("update", enable);
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showFilter() {
        // Nothing is shown while the keyguard restricts input.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }
        // The first call creates and attaches the overlay from config. Later calls only re-show a
        // hidden overlay, and only while protection is still enabled.
        if (filterView == null) {
            filterView = new com.torbedor.iReader.View.box.ScreenFilterView(getApplicationContext(),
                    ConfigMgr.getInstance().getReadConfig().mProtectEyesColor,
                    ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity,
                    ConfigMgr.getInstance().getReadConfig().mProtectEyesDim);
            filterView.attach();
        } else {
            if (filterView != null && !filterView.isFilterShowing() && ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                filterView.showFilter();
            }
        }

    }

    private void hideFilter() {
        // Hides only a showing overlay, and only when the app is in the background or the keyguard
        // is locked; a hide request while the app is foreground and unlocked leaves it visible.
        if (filterView != null && filterView.isFilterShowing() && (!isAppForeground() || keyguardManager
                .inKeyguardRestrictedInputMode())) {
            filterView.hideFilter();
        }
    }

    /* 包装service启动操作，防止crash */
    public static void startService(Context context) {
        try {
            Intent intent = new Intent(context, ScreenFilterService.class);
            context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /* 包装service关闭操作，防止crash */
    public static void stopService(Context context) {
        try {
            Intent intent = new Intent(context, ScreenFilterService.class);
            context.stopService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isAppForeground() {
        return APP.sIsFontground;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // With no current activity the service stops itself and skips the rest of setup.
        if (APP.getCurrActivity() == null) {
            stopSelf();
            return;
        }
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        running = true;
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // The overlay is detached and released only if it is currently shown.
        if (filterView != null && filterView.isShown()) {
            filterView.detach();
            filterView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            // Update requests return after showing or hiding, so they never re-read the colour
            // settings.
            if (intent != null && intent.hasExtra("update")) {
                if (intent.getBooleanExtra("update", false)) {
                    showFilter();
                } else {
                    hideFilter();
                }
                return;
            }
            // A plain start attaches a new overlay or refreshes an existing one with the latest
            // colour, intensity and dim.
            if (filterView == null) {
                filterView = new com.torbedor.iReader.View.box.ScreenFilterView(getApplicationContext(),
                        ConfigMgr.getInstance().getReadConfig().mProtectEyesColor,
                        ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity,
                        ConfigMgr.getInstance().getReadConfig().mProtectEyesDim);
                filterView.attach();
            } else {
                filterView.update(ConfigMgr.getInstance().getReadConfig().mProtectEyesColor,
                        ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity,
                        ConfigMgr.getInstance().getReadConfig().mProtectEyesDim);
            }
        } catch (Exception e) {
            // Both Exception and Error are caught and printed, so an overlay failure never escapes
            // onStart.
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
