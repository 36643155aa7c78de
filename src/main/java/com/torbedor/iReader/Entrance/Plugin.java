package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DynPluginLauncher;

/**
 * Opens the app's plug-ins from the shelf (the PDF reader plug-in).
 */
public class Plugin {

    public static final String PLUGIN_PDF = "plugin_pdf";

    /** Opens the PDF plug-in's own page, where it is installed or updated. */
    public static void startPluginPDF(Activity activity) {
        if (activity == null) {
            return;
        }
        DynPluginLauncher.launch(activity, DynPluginLauncher.getPluginPath(PLUGIN_PDF), new Bundle());
    }
}
