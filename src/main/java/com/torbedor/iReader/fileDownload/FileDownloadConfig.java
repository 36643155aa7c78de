package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * Where downloaded files go: the download folder, and the cache name of a downloaded icon.
 */
public class FileDownloadConfig {

    /** The download folder, ending with "/". */
    static String getDownloadDir() {
        String dir = PATH.getWorkDir() + "download/";
        new File(dir).mkdirs();
        return dir;
    }

    /** Where the download fileName goes. */
    public static String getDownloadFullPath(String fileName) {
        return getDownloadDir() + fileName;
    }

    /**
     * As getDownloadFullPath, for a name that may already be a full path (as stored after an
     * earlier getDownloadFullPath): such a path is returned as it is.
     */
    public static String getDownloadFullPathFix(String fileName) {
        if (fileName != null && fileName.startsWith(File.separator)) {
            return fileName;
        }
        return getDownloadFullPath(fileName);
    }

    /**
     * The cache key (a path in the cover folder) of the icon or cover at url: the folder plus the
     * url's hash code. "" for an empty url.
     */
    public static String getDownloadFullIconPathHashCode(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return PATH.getCoverDir() + url.hashCode();
    }
}
