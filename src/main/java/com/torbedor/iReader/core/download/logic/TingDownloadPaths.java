/*
 * Builds file paths for type-26 downloads, which DownloadDataManager pairs with BookFileManager,
 * and scans the disk for what exists. The layout matches AlbumPathProvider apart from the base
 * directory and the .online2 asset extension. Metadata lives in info/ as <bookId> plus a suffix,
 * and chapter files live in files/<bookId>/ as <chapterId> plus an extension.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.tools.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class TingDownloadPaths implements DownloadPaths {
    TingDownloadPaths() {
    }

    @Override
    public String getBaseDir() {
        return StorageUtil.getExternalRoot() + "jiben/ting/";
    }

    @Override
    public String getInfoPath(String mBookId) {
        // Chapter list JSON, read by DownloadDataManager.readChapterList and overwritten with
        // converted chapter lists.
        return getBaseDir() + "info/" + mBookId + "_cp.a";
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
    public String getAlbumDirPath(String mBookId) {
        // A file path despite the name: the book's _bk.a info JSON, whose suffix listAlbumIds
        // matches.
        return getBaseDir() + "info/" + mBookId + "_bk.a";
    }

    @Override
    public String getAssetPath(String albumId, int mChapterId) {
        // The extension is .online2 here, where AlbumPathProvider uses .online.
        return getBaseDir() + "files/" + albumId + "/" + mChapterId + ".online2";
    }

    @Override
    public String getTokenPath(String albumId, int mChapterId) {
        return getBaseDir() + "files/" + albumId + "/" + mChapterId + ".token";
    }

    @Override
    public String getAudioFilePath(String mBookId, int mChapterId) {
        // getAudioInfoPath returns this path with .tmp appended.
        return getBaseDir() + "files/" + mBookId + "/" + mChapterId + ".abk";
    }

    @Override
    public String getAlbumRootDir() {
        return getBaseDir() + "files/";
    }

    @Override
    public List<String> listAlbumIds() {
        // Collects full file paths rather than ids, and stays empty when info/ isn't a directory.
        List<String> bookList = new ArrayList();
        String bookPath = getBaseDir() + "info/";
        File bfile = new File(bookPath);
        if (!bfile.isDirectory()) {
            return bookList;
        }
        for (File name : bfile.listFiles()) {
            if (name.getName().endsWith("_bk.a")) {
                bookList.add(name.getPath());
            }
        }
        return bookList;
    }

    @Override
    public List<Integer> listDownloadedAudioIds(String albumId) {
        int i = 0;
        List<Integer> downloadedTtsList = new ArrayList();
        File bfile = new File(getBaseDir() + "files/" + albumId);
        if (!bfile.isDirectory()) {
            return downloadedTtsList;
        }
        File[] listFiles = bfile.listFiles();
        int length = listFiles.length;
        while (i < length) {
            File name = listFiles[i];
            if (name.getName().endsWith(".abk")) {
                // Drops everything from the last dot: 42.abk gives 42, while 42.abk.tmp fails the
                // .abk check and is skipped. A non-numeric name throws NumberFormatException.
                downloadedTtsList.add(Integer.valueOf(Integer.parseInt(name.getName().substring(0, name.getName().lastIndexOf(".")))));
            }
            i++;
        }
        return downloadedTtsList;
    }

    @Override
    @Deprecated
    public String getLegacyDir() {
        return getBaseDir() + "downlist.info";
    }

    @Override
    @Deprecated
    public String getLegacyAlbumPath(int albumId) {
        // DownloadDataManager reads this _chapters.info file and the _book.info file from
        // getLegacyAudioPath only when neither the _bk.a nor the _cp.a file exists. It converts
        // them and deletes them.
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
        List<String> bookList = new ArrayList();
        String bookPath = getBaseDir() + "info/";
        File bfile = new File(bookPath);
        if (!bfile.isDirectory()) {
            return bookList;
        }
        for (File name : bfile.listFiles()) {
            if (name.getName().endsWith("_book.info")) {
                bookList.add(name.getPath());
            }
        }
        return bookList;
    }
}
