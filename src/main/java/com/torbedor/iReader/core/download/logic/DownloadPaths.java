package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.reject.VersionCode;

import java.util.List;

/**
 * 文件路径策略接口
 */
public interface DownloadPaths {
    /**
     * 获取根目录路径
     * @return 根目录路径
     */
    String getBaseDir();
    /**
     * 获取音频文件路径
     * @param albumId 专辑id
     * @param chapterId 章节id
     * @return 音频路径
     */
    String getAudioFilePath(String albumId, int chapterId);

    /**
     * 获取音频信息文件路径（节目信息列表）
     * @param id 专辑id
     * @return 音频信息路径
     */
    String getInfoPath(String id);
    /**
     * Album ids come back as strings, and downloaded audio ids come back as integers, matching the
     * parameter types of the path methods.
     */
    List<String> listAlbumIds();
    List<Integer> listDownloadedAudioIds(String albumId);

    /**
     * 获取音频信息
     */
    String getAudioInfoPath(String albumId , int chapterId);

    /**
     * 获取token文件路径
     * @param nature 专辑id
     * @param audioId 章节id
     * @return token文件路径
     */
    String getTokenPath(String nature, int audioId);

    /**
     * 获取专辑文件路径
     * @param id 专辑id
     * @return 专辑文件路径
     */
    String getAlbumIndexPath(String id);

    /**
     * 获取音频播放地址文件路径
     * @param albumId 专辑id
     * @param audioId 章节id
     * @return 播放地址路径
     */
    String getAssetPath(String albumId, int audioId);

    /**
     * 获取专辑根路径
     * @return 专辑根路径
     */
    String getAlbumRootDir();

    /**
     * AlbumMigrator reads and writes this path as the album's JSON info file and hands it to
     * CacheTrimmer, so implementations must return a file path.
     */
    String getAlbumDirPath(String albumId);

    /**
     * 获取旧版本遗留目录路径
     * @return 遗留目录路径
     */
    @Deprecated
    @VersionCode(710)
    String getLegacyDir();
    /**
     * 获取旧版本的专辑节目列表路径
     */
    @Deprecated
    String getLegacyAlbumPath(int mAlbumId);
    /**
     * 列出专辑ID列表
     * @return 所有遗留专辑ID列表
     */
    @Deprecated
    List<String> listLegacyAlbumIds();

    /**
     * 获取遗留专辑路径
     * @param albumId 专辑id
     * @return 遗留专辑路径
     */
    @Deprecated
    String getLegacyAlbumInfoPath(int albumId);
    /**
     * 获取遗留专辑信息文件路径
     */
    @Deprecated
    default String getLegacyAlbumFilePath(int mAlbumId) {
        return getLegacyAudioPath(mAlbumId);
    }

    @Deprecated
    String getLegacyAudioPath(int albumId);
}
