package com.torbedor.iReader.Slide;

import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;

/**
 * The PDF plug-in's required version: an installed plug-in older than it must be updated before
 * a PDF opens.
 */
public class PdfPluginConfig {

    public static final String PLUGIN_PDF = "plugin_pdf";
    /** The oldest PDF plug-in version this app's reader works with. */
    public static final double MIN_VERSION = 1.0;

    private static final PdfPluginConfig INSTANCE = new PdfPluginConfig();

    public static PdfPluginConfig getInstance() {
        return INSTANCE;
    }

    /** True when a PDF plug-in is installed but older than MIN_VERSION. */
    public boolean needUpdatePdfPlugin() {
        AbsPlugin plugin = PluginFactory.createPlugin(PLUGIN_PDF);
        return plugin.isInstall(0.0, false) && !plugin.isInstall(MIN_VERSION, false);
    }
}
