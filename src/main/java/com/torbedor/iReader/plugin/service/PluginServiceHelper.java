package com.torbedor.iReader.plugin.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Service intents on their way to the framework: one naming a class only (no package) is made
 * explicit for this app; every other intent goes as it is.
 */
public class PluginServiceHelper {

    public static Intent wrapIntent(Context context, Intent service) {
        if (service == null || context == null) {
            return service;
        }
        ComponentName component = service.getComponent();
        if (component == null || component.getPackageName() == null || component.getPackageName().length() == 0) {
            if (component != null) {
                service.setComponent(new ComponentName(context.getPackageName(), component.getClassName()));
            }
        }
        return service;
    }
}
