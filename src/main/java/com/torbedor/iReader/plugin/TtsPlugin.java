package com.torbedor.iReader.plugin;

import com.torbedor.iReader.hotfix.Plug_Manifest;

/**
 * The listening (text-to-speech) plug-in, "plugin_tts": the offline voice engine that
 * TTSilentSDownloadManager installs and keeps up to date.
 */
public class TtsPlugin extends AbsPlugin {

    public TtsPlugin(String name) {
        super(name);
    }

    /** Whether newestVersion, the version the server offers, is above the installed one. */
    public boolean hasUpdate(float newestVersion) {
        Plug_Manifest manifest = PluginManager.getInstalledPlugin().get(name);
        double installed = manifest == null ? 0.0 : manifest.getVersion();
        return newestVersion > installed;
    }
}
