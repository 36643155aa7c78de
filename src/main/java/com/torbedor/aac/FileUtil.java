package com.torbedor.aac;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The net module's file helpers, with a whole-file read on top.
 */
public class FileUtil extends com.torbedor.net.FileUtil {

    /**
     * Reads the whole file as UTF-8 text; null when it can't be read.
     */
    public static String read(String path) {
        if (!isFileExists(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return readStreamToString(in);
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }
}
