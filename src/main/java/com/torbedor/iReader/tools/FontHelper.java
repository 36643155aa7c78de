package com.torbedor.iReader.tools;

import com.torbedor.iReader.read.Config.ConfigMgr;

import java.util.HashMap;

/**
 * The reading font: its file path (the reader keeps the font family as the font file's path, or a
 * name for the system fonts) and the cache of loaded typefaces.
 */
public class FontHelper {

    private static final HashMap<String, Object> CACHE = new HashMap<>();

    /** The current reading font's path, or null when the reader uses no font file. */
    public static String getFontPath() {
        String family = ConfigMgr.getInstance().getReadConfig().mFontFamily;
        return StringUtil.isEmpty(family) ? null : family;
    }

    public static synchronized void clearCache() {
        CACHE.clear();
    }
}
