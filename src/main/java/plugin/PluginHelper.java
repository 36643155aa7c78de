package plugin;

import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import p9.FragmentFactory;

/**
 * The main tabs' access to plug-in pages: a plug-in's address, and the page an address names.
 */
public class PluginHelper {

    /** The address of plug-in pluginId ("plugin://pluginId"); a page's is that plus "/PAGE". */
    public static String getPluginPath(String pluginId) {
        return DynPluginLauncher.getPluginPath(pluginId);
    }

    /** The address under which a plug-in would stand in for the app's page className. */
    public static String getPluginKey(String className) {
        return DynPluginLauncher.getPluginPath(className);
    }

    /** The page that url names, with bundle as its arguments; null when none can be made here. */
    public static BaseFragment createFragment(String url, Bundle bundle) {
        return FragmentFactory.createFragment(url, bundle);
    }
}
