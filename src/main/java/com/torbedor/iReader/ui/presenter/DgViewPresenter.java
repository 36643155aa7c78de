/*
 * Fills the diagnostics plug-in page: loadPluginInfo asks PluginManager for the installed plug-ins
 * and hands each manifest to the fragment, or does nothing when there are none or the fragment is
 * detached.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.ui.fragment.DgViewFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * The diagnostics' plug-in list: one line per installed plug-in (name and version).
 */
public class DgViewPresenter extends FragmentPresenter<DgViewFragment> {

    public DgViewPresenter(DgViewFragment view) {
        super(view);
    }

    public void loadPluginInfo() {
        Map<String, Plug_Manifest> installed = PluginManager.getInstalledPlugin();
        if (installed == null || !isViewAttached()) {
            return;
        }
        // Loops over a copy of the map's values rather than over the map itself.
        for (Plug_Manifest manifest : new ArrayList<>(installed.values())) {
            mView.addManifestView(manifest);
        }
    }
}
