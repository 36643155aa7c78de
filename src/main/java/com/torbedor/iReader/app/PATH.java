package com.torbedor.iReader.app;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Where the app keeps its files. Everything lives under one work folder (the app's external files
 * folder, or its internal one when there is none); folder names end with "/" and are created on
 * first use. Per-book files are named after the book file, so each book gets its own.
 */
public class PATH {

    private static String sWorkDir;

    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static synchronized String getWorkDir() {
        if (sWorkDir == null) {
            Context context = APP.getAppContext();
            File root = context.getExternalFilesDir(null);
            if (root == null) {
                root = context.getFilesDir();
            }
            sWorkDir = root.getAbsolutePath() + "/";
        }
        return dir(sWorkDir);
    }

    public static String getCacheDir() {
        return dir(getWorkDir() + "cache/");
    }

    public static String getCacheDirInternal() {
        return dir(APP.getAppContext().getCacheDir().getAbsolutePath() + "/");
    }

    public static String getCloudCachePath() {
        return dir(getCacheDir() + "cloud/");
    }

    public static String getDataBaseDir() {
        return dir(getWorkDir() + "db/");
    }

    public static String getSharePrefsDir() {
        return APP.getAppContext().getApplicationInfo().dataDir + "/shared_prefs/";
    }

    public static String getBookDir() {
        return dir(getWorkDir() + "books/");
    }

    public static String getBackupDir() {
        return dir(getWorkDir() + "backup/");
    }

    public static String getConfigZipFile_Baidu() {
        return getBackupDir() + "config_baidu.zip";
    }

    public static String getCoverDir() {
        return dir(getWorkDir() + "covers/");
    }

    public static String getChapDir() {
        return dir(getWorkDir() + "chap/");
    }

    public static String getChapVoteDir() {
        return dir(getWorkDir() + "chapvote/");
    }

    public static String getChapRecBookDir() {
        return dir(getWorkDir() + "chaprec/");
    }

    public static String getEmotDir() {
        return dir(getWorkDir() + "emot/");
    }

    public static String getDownloadAtt() {
        return getWorkDir() + "download.att";
    }

    public static String getGuideFilePath() {
        return getWorkDir() + "guide.json";
    }

    public static String getMonitorLogPath() {
        return dir(getWorkDir() + "monitor/") + "monitor.log";
    }

    public static String getMonitorHttpChannelErrLogPath() {
        return dir(getWorkDir() + "monitor/") + "httpchannel_err.log";
    }

    /** The file name of a book followed by a hash of its folder, so same-named books in different folders differ. */
    private static String bookName(String bookPath) {
        if (TextUtils.isEmpty(bookPath)) {
            return "";
        }
        int slash = bookPath.lastIndexOf('/');
        String name = bookPath.substring(slash + 1);
        if (slash < 0) {
            return name;
        }
        return name + "_" + Integer.toHexString(bookPath.substring(0, slash).hashCode());
    }

    /** A book name without the 《》 or quotes that may wrap it. */
    public static String getBookNameNoQuotation(String name) {
        if (name == null) {
            return "";
        }
        return name.replace("《", "").replace("》", "").replace("\"", "").replace("“", "").replace("”", "");
    }

    public static String getCoverPathName(String bookPath) {
        return getCoverDir() + bookName(bookPath) + ".cover";
    }

    public static String getBookCoverPath(String bookPath) {
        if (TextUtils.isEmpty(bookPath)) {
            return "";
        }
        return getCoverPathName(bookPath);
    }

    /** The parsed-layout cache kept next to the book's cover. */
    public static String getBookCachePathNamePostfix(String bookPath) {
        return getCacheDir() + bookName(bookPath) + ".cache";
    }

    /** Present while a book could not be opened the last time; removed when it opens. */
    public static String getBookNameCheckOpenFail(String bookPath) {
        return getCacheDir() + bookName(bookPath) + ".openfail";
    }

    public static String getHHCFilePathName(String bookPath) {
        return getCacheDir() + bookName(bookPath) + ".hhc";
    }

    public static String getBookRecomendPath(String bookPath) {
        return dir(getWorkDir() + "recommend/" + bookName(bookPath) + "/");
    }

    public static String getBookRecomendTmpFile(String bookPath) {
        return getBookRecomendPath(bookPath) + "recommend.tmp";
    }

    public static String getBookRecomendDelSignalFile(String bookPath) {
        return getBookRecomendPath(bookPath) + "recommend.del";
    }

    public static String getBookRecomendUpdateFile(String bookPath) {
        return getBookRecomendPath(bookPath) + "recommend.update";
    }

    public static String getBookRecomendInfoFileName() {
        return "recommend.info";
    }

    public static String getBookRecomendInfoFile(String recordPath) {
        if (recordPath != null && !recordPath.endsWith("/")) {
            recordPath = recordPath + "/";
        }
        return recordPath + getBookRecomendInfoFileName();
    }

    /** The chapter list of an online book. */
    public static String getChapListPathName_New(int bookId) {
        return getChapListPathName_New(String.valueOf(bookId));
    }

    public static String getChapListPathName_New(String bookId) {
        return dir(getChapDir() + bookId + "/") + "chaplist";
    }

    /** The downloaded text of chapter chapIndex of an online book. */
    public static String getChapPathName(int bookId, int chapIndex) {
        return dir(getChapDir() + bookId + "/") + chapIndex + ".zyc";
    }

    public static String getSerializedEpubRootDir() {
        return dir(getWorkDir() + "epub/");
    }

    public static String getSerializedEpubBookDir(int bookId) {
        return dir(getSerializedEpubRootDir() + bookId + "/");
    }

    public static String getSerializedEpubBookDir(String bookId) {
        return dir(getSerializedEpubRootDir() + bookId + "/");
    }

    public static String getSerializedEpubBookResDir(int bookId) {
        return dir(getSerializedEpubBookDir(bookId) + "res/");
    }

    public static String getSerializedEpubChapPathName(int bookId, int chapterId) {
        return getSerializedEpubBookDir(bookId) + chapterId + ".epc";
    }

    public static String getCartoonDir(String bookId) {
        return dir(getWorkDir() + "cartoon/" + bookId + "/");
    }

    /** A cartoon page: bookId is the book's id or the folder of its pages. */
    public static String getPaintPath(String bookId, String paintId) {
        return cartoonFolder(bookId) + paintId + ".paint";
    }

    public static String getCartoonPaintHeadPath(String bookId, String paintId) {
        return cartoonFolder(bookId) + paintId + ".head";
    }

    private static String cartoonFolder(String bookIdOrDir) {
        if (bookIdOrDir != null && bookIdOrDir.contains("/")) {
            return dir(bookIdOrDir.endsWith("/") ? bookIdOrDir : bookIdOrDir + "/");
        }
        return getCartoonDir(bookIdOrDir);
    }

    /** The cached avatar of a user, named after its URL. */
    public static String getUsrHeadPicPath(String avatarUrl) {
        String name = avatarUrl == null ? "" : Integer.toHexString(avatarUrl.hashCode());
        return dir(getCacheDir() + "head/") + name;
    }
}
