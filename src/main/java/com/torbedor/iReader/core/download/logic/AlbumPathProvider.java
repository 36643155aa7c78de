/*
 * Maps album and chapter ids to file paths under a fixed album directory on external storage, and
 * scans that directory for what exists. Per-album metadata files sit in info/ as the id plus a
 * suffix, and each chapter's files sit in files/<albumId>/ as the chapter id plus an extension.
 * DownloadDataManager hands this provider out for type 27. Every path is built from getBaseDir on
 * each call, so changing the base moves all of them.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.tools.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class AlbumPathProvider implements DownloadPaths {
    public AlbumPathProvider() {
    }

    @Override
    public String getBaseDir() {
        return StorageUtil.getExternalRoot() + "iReader/album/";
    }

    @Override
    public String getInfoPath(String albumId) {
        // Chapter list JSON: DownloadDataManager reads this file in readChapterList and writes
        // converted chapter lists to it.
        return getBaseDir() + "info/" + albumId + "_cp.a";
    }

    @Override
    public String getAudioInfoPath(String mBookId, int mChapterId) {
        return getBaseDir() + "files/" + mBookId + "/" + mChapterId + ".abk.tmp";
    }

    @Override
    public String getAlbumIndexPath(String albumId) {
        return getBaseDir() + "info/" + albumId + "_playtasker.i";
    }

    @Override
    public String getAlbumDirPath(String albumId) {
        // A file path despite the name: the album info JSON ending in _bk.a, the suffix
        // listAlbumIds looks for.
        return getBaseDir() + "info/" + albumId + "_bk.a";
    }

    @Override
    public String getAssetPath(String albumId, int mChapterId) {
        return getBaseDir() + "files/" + albumId + "/" + mChapterId + ".online";
    }

    @Override
    public String getTokenPath(String albumId, int mChapterId) {
        return getBaseDir() + "files/" + albumId + "/" + mChapterId + ".token";
    }

    @Override
    public String getAudioFilePath(String mBookId, int mChapterId) {
        // getAudioInfoPath names this same file with .tmp appended.
        return getBaseDir() + "files/" + mBookId + "/" + mChapterId + ".abk";
    }

    @Override
    public String getAlbumRootDir() {
        return getBaseDir() + "files/";
    }

    @Override
    public List<String> listAlbumIds() {
        // Entries are full file paths, not bare ids; the list is empty when info/ is not a
        // directory.
        List<String> list = new ArrayList();
        String infoPath = getBaseDir() + "info/";
        File file = new File(infoPath);
        if (!file.isDirectory()) {
            return list;
        }
        for (File name : file.listFiles()) {
            if (name.getName().endsWith("_bk.a")) {
                list.add(name.getPath());
            }
        }
        return list;
    }

    @Override
    public List<Integer> listDownloadedAudioIds(String albumId) {
        int i = 0;
        List<Integer> fileList = new ArrayList();
        File file = new File(getBaseDir() + "files/" + albumId);
        if (!file.isDirectory()) {
            return fileList;
        }
        File[] listFiles = file.listFiles();
        int length = listFiles.length;
        while (i < length) {
            File name = listFiles[i];
            // Only names ending exactly in .abk count, so 7.abk yields 7 while 7.abk.tmp is
            // skipped; a non-numeric part before the last dot makes parseInt throw
            // NumberFormatException out of the method.
            if (name.getName().endsWith(".abk")) {
                fileList.add(Integer.valueOf(Integer.parseInt(name.getName().substring(0, name.getName().lastIndexOf(".")))));
            }
            i++;
        }
        return fileList;
    }

    @Override
    @Deprecated
    public String getLegacyDir() {
        return getBaseDir() + "downlist.info";
    }

    @Override
    @Deprecated
    public String getLegacyAlbumPath(int albumId) {
        // DownloadDataManager.createDownloadTask falls back to this _chapters.info file, with the
        // _book.info file, only when neither the _bk.a nor the _cp.a file exists.
        return getBaseDir() + "info/" + albumId + "_chapters.info";
    }

    @Override
    public String getLegacyAlbumInfoPath(int albumId) {
        return getBaseDir() + "info/" + albumId + "_playtasker.info";
    }

    @Override
    @Deprecated
    public String getLegacyAudioPath(int audioId) {
        return getBaseDir() + "info/" + audioId + "_book.info";
    }

    @Override
    @Deprecated
    public List<String> listLegacyAlbumIds() {
        // Same scan as listAlbumIds, but matching the _book.info suffix used by
        // getLegacyAudioPath.
        List<String> list = new ArrayList();
        String infoPath = getBaseDir() + "info/";
        File file = new File(infoPath);
        if (!file.isDirectory()) {
            return list;
        }
        for (File name : file.listFiles()) {
            if (name.getName().endsWith("_book.info")) {
                list.add(name.getPath());
            }
        }
        return list;
    }
}
