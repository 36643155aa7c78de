package com.torbedor.iReader.office;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;

/**
 * Opens an office document (Word, Excel, PowerPoint, types 14 to 22) in the office plug-in;
 * source names where the document came from.
 */
public class OfficeOpener {

    public static final String PLUGIN_OFFICE = "plugin_office";

    public static void open(String filePath, int source) {
        Activity activity = APP.getCurrActivity();
        if (activity == null || filePath == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putInt("source", source);
        DynPluginLauncher.launch(activity, DynPluginLauncher.getPluginPath(PLUGIN_OFFICE), bundle);
    }
}
