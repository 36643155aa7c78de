/*
 * Contract for a per-type manager of downloaded files, returned by
 * DownloadDataManager.getFileManager for types 26, 27 and 28. It covers deleting album or chapter
 * files, checking downloaded chapters, storing AlbumAssetBean records and reporting status through
 * a batch callback.
 */
package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.voice.entity.AlbumAssetBean;

import java.util.List;

public interface DownloadFileManager {
    @Deprecated
    void cleanObsoleteFiles();

    void deleteAlbumFiles(String albumId);

    void deleteChapterFiles(String albumId, int chapterId);

    List<Integer> findMissingChapters(int albumId, List<Integer> chapterIds);

    AlbumAssetBean getAlbumAsset(int albumId, int chapterId);

    boolean isDownloaded(int albumId, int chapterId) throws Exception;

    void saveAlbumAsset(AlbumAssetBean albumAssetBean);

    void updateStatus(String albumId, BatchDownloaderManager.BatchDownloadCallback batchDownloadCallback);
}
