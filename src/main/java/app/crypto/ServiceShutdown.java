package app.crypto;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/** When the main process crashes, every service that the app declares is stopped. */
public class ServiceShutdown {

    public static void onCrash(Context context) {
        if (context == null) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (info.services == null) {
                return;
            }
            for (ServiceInfo service : info.services) {
                try {
                    context.stopService(new Intent().setComponent(new ComponentName(service.packageName, service.name)));
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
        }
    }
}
