package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DynPluginLauncher;

/**
 * Opens the app's plug-ins from the shelf (the PDF reader plug-in).
 */
public class Plugin {

    public static final String PLUGIN_PDF = "plugin_pdf";

    public static final String PLUGIN_FONT = "plugin_font";

    /**
     * Opens the font plug-in's page (the fonts to download and use), with bundle (may be null);
     * requestCode 0 or more asks it for a result; withAnim: the usual screen change animation.
     */
    public static void startFont(Activity activity, Bundle bundle, int requestCode, boolean withAnim) {
        if (activity == null) {
            return;
        }
        DynPluginLauncher.launch(activity, DynPluginLauncher.getPluginPath(PLUGIN_FONT),
                bundle == null ? new Bundle() : bundle, requestCode, withAnim);
    }

    /** Opens the PDF plug-in's own page, where it is installed or updated. */
    public static void startPluginPDF(Activity activity) {
        if (activity == null) {
            return;
        }
        DynPluginLauncher.launch(activity, DynPluginLauncher.getPluginPath(PLUGIN_PDF), new Bundle());
    }
}
