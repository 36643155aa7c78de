/*
 * Lets the host supply a class loader per plugin name and hear about each path registered through
 * RouterManager.registerPath.
 */
package com.torbedor.router.api;

public interface PluginCallback {
    ClassLoader getPluginClassLoader(String pluginName);
    void onPathRegistered(String className, String path);
}
