package com.torbedor.iReader.plugin;

/**
 * The class loader of a loaded plugin: it looks in the app's own classes first.
 */
public class PluginClassLoader extends ClassLoader {

    public PluginClassLoader(ClassLoader parent) {
        super(parent);
    }
}
