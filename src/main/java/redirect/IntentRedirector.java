package redirect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Service intents must name their component from Android 5 on. An intent that names only an
 * action is pointed at the app's own service that handles it; any other intent is returned as is.
 */
public class IntentRedirector {

    public static Intent redirect(Context context, Intent intent) {
        if (intent == null || intent.getComponent() != null || intent.getPackage() != null) {
            return intent;
        }
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services != null) {
            for (ResolveInfo info : services) {
                if (info.serviceInfo != null && context.getPackageName().equals(info.serviceInfo.packageName)) {
                    Intent explicit = new Intent(intent);
                    explicit.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
                    return explicit;
                }
            }
        }
        return intent;
    }
}
