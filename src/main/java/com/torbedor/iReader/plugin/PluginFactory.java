package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DynPluginLauncher;

/**
 * Makes the app's plug-ins by name and opens the search plug-in's page.
 */
public class PluginFactory {

    /**
     * The search plug-in and its page.
     */
    public static final String SEARCH_PLUGIN = "pluginweb_search";
    public static final String SEARCH_PAGE = "SearchFragment";
    public static final String KEY_KEYWORD = "keyWord";
    public static final String KEY_FROM = "from";

    public static AbsPlugin createPlugin(String name) {
        return new AbsPlugin(name);
    }

    /**
     * Opens the search page; from names the screen that asks (its number).
     */
    public static void launchSearchPlugin(Activity activity, int from) {
        launchSearchPlugin(activity, new Bundle(), from);
    }

    /**
     * Opens the search page, searching for keyword.
     */
    public static void launchSearchPlugin(Activity activity, int from, String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_KEYWORD, keyword);
        launchSearchPlugin(activity, bundle, from);
    }

    /**
     * Opens the search page, searching for keyword; source names the campaign that asks, if any.
     */
    public static void launchSearchPlugin(Activity activity, String keyword, int from, String source) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_KEYWORD, keyword);
        bundle.putString("source", source);
        launchSearchPlugin(activity, bundle, from);
    }

    /**
     * Opens the search page with the arguments in bundle ("keyWord": what to search for).
     */
    public static void launchSearchPlugin(Activity activity, Bundle bundle, int from) {
        Bundle args = bundle == null ? new Bundle() : bundle;
        args.putInt(KEY_FROM, from);
        DynPluginLauncher.launch(activity, DynPluginLauncher.getPluginPath(SEARCH_PLUGIN) + "/" + SEARCH_PAGE, args);
    }
}
