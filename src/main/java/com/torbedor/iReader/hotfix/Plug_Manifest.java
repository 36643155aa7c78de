package com.torbedor.iReader.hotfix;

/**
 * What a plug-in archive's manifest says of it: its name and version. PluginManager keeps one per
 * installed plug-in.
 */
public class Plug_Manifest {

    public String name;
    /**
     * The version as the manifest writes it, e.g. "2.5".
     */
    public String version;

    public Plug_Manifest(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public Double getVersion() {
        try {
            return Double.valueOf(version);
        } catch (Exception e) {
            return 0.0;
        }
    }

    @Override
    public String toString() {
        return "name: " + name + "\nversion: " + version;
    }
}
