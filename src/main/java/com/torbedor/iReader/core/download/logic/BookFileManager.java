package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.JsonTool;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of type 26 downloads (audio books, TingDownloadPaths' layout): chapter files, their
 * token and play-address files, and the book's info files. Subclasses use another layout.
 */
public class BookFileManager implements DownloadFileManager {

    protected final DownloadPaths paths;

    public BookFileManager() {
        this(new TingDownloadPaths());
    }

    protected BookFileManager(DownloadPaths paths) {
        this.paths = paths;
    }

    /**
     * Type 26's legacy task list and info files are moved by DownloadDataManager's migration, so
     * nothing is left to clean here.
     */
    @Deprecated
    @Override
    public void cleanObsoleteFiles() {
    }

    @Override
    public void deleteAlbumFiles(String albumId) {
        FILE.deleteDirectorySafe(new File(paths.getAlbumRootDir() + albumId));
        FILE.delete(paths.getInfoPath(albumId));
        FILE.delete(paths.getAlbumDirPath(albumId));
        FILE.delete(paths.getAlbumIndexPath(albumId));
    }

    @Override
    public void deleteChapterFiles(String albumId, int chapterId) {
        String audioPath = paths.getAudioFilePath(albumId, chapterId);
        FILE.delete(audioPath);
        FILE.delete(audioPath + ".tmp");
        FILE.delete(paths.getTokenPath(albumId, chapterId));
        FILE.delete(paths.getAssetPath(albumId, chapterId));
    }

    /** As AlbumMigrator: of chapterIds, those whose file is downloaded, in their order. */
    @Override
    public List<Integer> findMissingChapters(int albumId, List<Integer> chapterIds) {
        List<Integer> ids = new ArrayList<>();
        for (int chapterId : chapterIds) {
            if (FILE.isExist(paths.getAudioFilePath(String.valueOf(albumId), chapterId))) {
                ids.add(chapterId);
            }
        }
        return ids;
    }

    /** The asset kept for the chapter, or null when there is none or it is another chapter's. */
    @Override
    public AlbumAssetBean getAlbumAsset(int albumId, int chapterId) {
        String tokenPath = paths.getTokenPath(String.valueOf(albumId), chapterId);
        if (!FILE.isExist(tokenPath)) {
            return null;
        }
        try {
            AlbumAssetBean asset = JsonTool.fromJson(Util.encrypt(FILE.read(tokenPath)), AlbumAssetBean.class);
            if (asset == null || asset.mAlbumId != albumId || asset.mAudioId != chapterId) {
                return null;
            }
            String urlPath = paths.getAssetPath(String.valueOf(albumId), chapterId);
            if (FILE.isExist(urlPath)) {
                asset.mUrl = Util.encrypt(FILE.read(urlPath));
            }
            return asset;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean isDownloaded(int albumId, int chapterId) throws Exception {
        return FILE.isExist(paths.getAudioFilePath(String.valueOf(albumId), chapterId));
    }

    /** Writes the asset as AlbumMigrator does: the token file always, the address file when set. */
    @Override
    public void saveAlbumAsset(AlbumAssetBean asset) {
        if (asset == null) {
            return;
        }
        String tokenPath = paths.getTokenPath(String.valueOf(asset.mAlbumId), asset.mAudioId);
        FILE.createDirWithFile(tokenPath);
        FILE.writeFile(Util.encrypt(JsonTool.toJson(asset)).getBytes(), tokenPath);
        if (!TextUtils.isEmpty(asset.mUrl)) {
            String assetPath = paths.getAssetPath(String.valueOf(asset.mAlbumId), asset.mAudioId);
            FILE.writeFile(Util.encrypt(asset.mUrl).getBytes(), assetPath);
        }
    }

    /** Stamps the book's info file with the time now, then reports (on a worker thread). */
    @Override
    public void updateStatus(final String albumId, final BatchDownloaderManager.BatchDownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String infoPath = paths.getAlbumDirPath(albumId);
                String json = FILE.isExist(infoPath) ? FILE.read(infoPath) : null;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        VoiceAlbumInfo info = JsonTool.fromJson(json, VoiceAlbumInfo.class);
                        info.timeStamp = System.currentTimeMillis();
                        FILE.writeFile(JSON.toJSONString(info).getBytes(), infoPath);
                    } catch (Exception e) {
                        callback.onError();
                        return;
                    }
                }
                callback.onSuccess();
            }
        }).start();
    }
}
