package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.logic.DownloadPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Path layout of type 28 downloads (cartoons): a book's pages ("chapters") are PATH's page files
 * in the book's cartoon folder, with their token and address files beside them; the book's info
 * files sit in the cartoon root's info/ folder. Cartoons had no layout before 7.1, so the legacy
 * paths name files that are never written.
 */
public class CartoonDownloadPaths implements DownloadPaths {

    @Override
    public String getBaseDir() {
        return PATH.getWorkDir() + "cartoon/";
    }

    @Override
    public String getAudioFilePath(String albumId, int chapterId) {
        return PATH.getPaintPath(albumId, String.valueOf(chapterId));
    }

    @Override
    public String getInfoPath(String id) {
        return getBaseDir() + "info/" + id + "_cp.a";
    }

    /** Book folders are named by their ids; other folders (info/) are left out. */
    @Override
    public List<String> listAlbumIds() {
        List<String> ids = new ArrayList<>();
        File[] dirs = new File(getBaseDir()).listFiles();
        if (dirs != null) {
            for (File d : dirs) {
                if (d.isDirectory() && d.getName().matches("\\d+")) {
                    ids.add(d.getName());
                }
            }
        }
        return ids;
    }

    @Override
    public List<Integer> listDownloadedAudioIds(String albumId) {
        List<Integer> ids = new ArrayList<>();
        File[] files = new File(getAlbumRootDir() + albumId).listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (name.endsWith(".paint") && name.substring(0, name.length() - 6).matches("\\d+")) {
                    ids.add(Integer.parseInt(name.substring(0, name.length() - 6)));
                }
            }
        }
        return ids;
    }

    @Override
    public String getAudioInfoPath(String albumId, int chapterId) {
        return getAudioFilePath(albumId, chapterId) + ".tmp";
    }

    @Override
    public String getTokenPath(String nature, int audioId) {
        return getAlbumRootDir() + nature + "/" + audioId + ".token";
    }

    @Override
    public String getAlbumIndexPath(String id) {
        return getBaseDir() + "info/" + id + "_playtasker.i";
    }

    @Override
    public String getAssetPath(String albumId, int audioId) {
        return getAlbumRootDir() + albumId + "/" + audioId + ".online";
    }

    @Override
    public String getAlbumRootDir() {
        return getBaseDir();
    }

    @Override
    public String getAlbumDirPath(String albumId) {
        return getBaseDir() + "info/" + albumId + "_bk.a";
    }

    @Deprecated
    @Override
    public String getLegacyDir() {
        return getBaseDir() + "downlist.info";
    }

    @Deprecated
    @Override
    public String getLegacyAlbumPath(int mAlbumId) {
        return getBaseDir() + "info/" + mAlbumId + "_chapters.info";
    }

    @Deprecated
    @Override
    public List<String> listLegacyAlbumIds() {
        return new ArrayList<>();
    }

    @Deprecated
    @Override
    public String getLegacyAlbumInfoPath(int albumId) {
        return getBaseDir() + "info/" + albumId + "_playtasker.info";
    }

    @Deprecated
    @Override
    public String getLegacyAudioPath(int audioId) {
        return getBaseDir() + "info/" + audioId + "_book.info";
    }
}
