package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.cloud3.ui.CloudShelfSync;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;

/**
 * The shelf menu's way into the cloud shelf: the list of books the signed-in user keeps on the
 * server (CloudShelfSync fetches it).
 */
public class CloudShelfEntrance {

    public static final String PAGE_CLOUD_SHELF = "CloudFragment";

    public static void open(Activity activity) {
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", CloudShelfSync.URL_SHELF_LIST);
        DynPluginLauncher.launch(activity, DynPluginLauncher.getPluginPath("pluginweb_cloud") + "/" + PAGE_CLOUD_SHELF, bundle);
    }
}
