/*
 * Migrates albums stored in the legacy layout and manages album and chapter files.
 * cleanObsoleteFiles calls scanLocalAlbums, which reads each legacy album and its chapter list and
 * writes the chapter list through saveChapters. convertToAlbumInfos then maps the scanned items
 * into VoiceAlbumInfo records, which are written to the album path. Every path comes from the
 * shared paths field, so the asset, download-check, deletion and timestamp methods agree on file
 * locations only through it. saveAlbumAsset and getAlbumAsset form a pair: the token file holds
 * the whole asset as JSON and the asset file holds the URL, both passed through Util.encrypt.
 */
package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.batch.model.ClubAlbumItem;
import com.torbedor.iReader.batch.model.ClubAudioItem;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.JsonTool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringTool;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaManager;
import com.torbedor.iReader.voice.util.CacheTrimmer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 数据迁移类，用于专辑、节目、token、url 版本之间的数据迁移
 */
class AlbumMigrator implements DownloadFileManager {
    /**
     * Path strategy behind every file location used in this class; changing it moves migration,
     * asset and deletion paths together.
     */
    private DownloadPaths paths = new AlbumPathProvider();
    public static final String TAG = "jBjjNjB45";
    /**
     * Passed with the .a suffix and MAX_FILE_COUNT to CacheTrimmer after each album info write,
     * both here and in updateStatus.
     */
    private static final int MAX_FILE_SIZE = 1000;
    private static final int MAX_FILE_COUNT = 10;

    public AlbumMigrator() {}

    /**
     * 迁移旧版本的专辑数据
     */
    @Override
    public void cleanObsoleteFiles(){
        // 数据迁移
        try {
            List<ClubAlbumItem> infoList = scanLocalAlbums();
            if(infoList.isEmpty()){
                return;
            }
            List<VoiceAlbumInfo> voiceAlbumInfos = convertToAlbumInfos(infoList);
            for (VoiceAlbumInfo voiceAlbumInfo : voiceAlbumInfos) {
                // Each info JSON replaces the legacy album file: writeJsonFile deletes the legacy
                // path first, then writes to the album path and trims.
                AlbumMigrator.writeJsonFile(paths.getLegacyAlbumFilePath(voiceAlbumInfo.mVoiceAlbumId),paths.getAlbumDirPath(String.valueOf(voiceAlbumInfo.mVoiceAlbumId)), JSON.toJSONString(voiceAlbumInfo));
            }
        } catch (Exception e) {
            // Any exception, including a non-numeric directory or .abk name met during the scan,
            // ends the whole migration here; albums already written stay written.
            e.printStackTrace();
            LOG.E(TAG, "数据迁移异常 " + e.getMessage());
        }
    }

    /**
     * 获取专辑素材信息
     */
    @Override
    public AlbumAssetBean getAlbumAsset(int albumId, int audioId) {
        String path = null;
        String urlPath = null;
        AlbumAssetBean asset = null;
        try {
            // 文件路径
            path = paths.getTokenPath(String.valueOf(albumId), audioId);
            urlPath = paths.getAssetPath(String.valueOf(albumId), audioId);
            // 读取文件内容
            String assetData = Util.encrypt(FILE.read(path));
            asset = JsonTool.fromJson(assetData, AlbumAssetBean.class);
            // A file whose ids differ from the request counts as absent, so a parsed but
            // mismatched token file returns null without reaching the fallback.
            if (asset == null || asset.mAlbumId != albumId || asset.mAudioId != audioId) {
                return null;
            }
            // 读取播放地址
            asset.mUrl = Util.encrypt(FILE.read(urlPath));
            return asset;
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when reading or parsing throws: if the token file exists, its raw content
            // becomes mToken with mTokenType "3", and the raw URL file, when present, becomes
            // mUrl. If the token file is missing, asset keeps whatever it held before the failure,
            // which is null when the failure came before parsing.
            if (!TextUtils.isEmpty(path) && FILE.isExist(path)) {
                try {
                    // 创建资产对象
                    asset = new AlbumAssetBean();
                    asset.mToken = FILE.read(path);
                    asset.mAlbumId = albumId;
                    asset.mAudioId = audioId;
                    asset.mTokenType = "3";
                    if (asset.mAlbumId != albumId || asset.mAudioId != audioId) {
                        return null;
                    }

                    if (!TextUtils.isEmpty(urlPath) && FILE.isExist(urlPath)) {
                        String url = FILE.read(urlPath);
                        asset.mUrl = url;
                    }
                } catch (Exception exception) {
                    // A failure inside the fallback returns the partly filled asset rather than
                    // null.
                    e.printStackTrace();
                }
            }
        }
        return asset;
    }

    /**
     * 检查是否已下载
     */
    @Override
    public boolean isDownloaded(int albumId, int audioId) throws Exception {
        // Only the audio file's existence counts; the token and URL files are not checked.
        return FILE.isExist(paths.getAudioFilePath(String.valueOf(albumId), audioId));
    }

    /**
     * 更新专辑信息的时间戳
     */
    @Override
    public void updateStatus(String albumId, final BatchDownloaderManager.BatchDownloadCallback callback) {
        // The info JSON is read from and written back to this album path, the same file
        // cleanObsoleteFiles writes.
        final String albumPath = paths.getAlbumDirPath(albumId);
        final File albumFile = new File(albumPath);
        // Runs on a new thread, so the callback fires on that thread and not the main thread;
        // callers touching UI must switch threads themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(albumFile.exists()){
                    //更新info文件
                    String json = FILE.read(albumPath);
                    if(!TextUtils.isEmpty(json)){
                        try {
                            VoiceAlbumInfo voiceAlbumInfo = PluginRely.jsonToObject(json, VoiceAlbumInfo.class);
                            // Only the timestamp changes; every other field is reparsed and
                            // rewritten unchanged.
                            voiceAlbumInfo.timeStamp = System.currentTimeMillis();
                            String saveJson = JSON.toJSONString(voiceAlbumInfo);
                            File infoFile = FILE.createDirWithFile(albumPath);
                            FILE.writeFile(saveJson.getBytes(), albumPath);
                            //文件数量控制
                            (new CacheTrimmer(infoFile, ".a", MAX_FILE_SIZE, MAX_FILE_COUNT)).trim();
                        } catch (JSONCodeException e) {
                            e.printStackTrace();
                            callback.onError();
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError();
                            return;
                        }
                    }
                }
                // Also reached when the file is missing or empty, so onSuccess does not mean a
                // timestamp was written.
                callback.onSuccess();
            }
        }).start();
    }

    /**
     * 删除专辑下的所有文件
     */
    @Override
    public void deleteAlbumFiles(String albumId) {
        // Removes the chapter list, album info file, the files/<albumId> folder under the base dir
        // and the index file, in that order.
        FILE.delete(paths.getInfoPath(albumId));
        FILE.delete(paths.getAlbumDirPath(albumId));
        String path = paths.getBaseDir() + "files/" + albumId;
        FILE.deleteDirectorySafe(new File(path));
        FILE.delete(paths.getAlbumIndexPath(albumId));
        // 通知媒体管理器删除任务
        if (!StringTool.isBlank(albumId)) {
            // Type 26 is the chapter type saveChapters assigns; a non-blank albumId that is not
            // numeric makes parseInt throw after the files are already gone.
            VoiceMediaManager.getInstance()
                    .deleteTask(26, Integer.parseInt(albumId));
        }
    }

    /**
     * 删除章节下的所有文件
     */
    @Override
    public void deleteChapterFiles(String albumId, int chpaterId) {
        String audioPath = paths.getAudioFilePath(albumId, chpaterId);
        String tokenPath = paths.getTokenPath(albumId, chpaterId);
        // The temporary name is the audio path with .tmp appended.
        String tmpPath = audioPath + ".tmp";
        FILE.delete(audioPath);
        FILE.delete(tokenPath);
        // 删除临时文件
        FILE.delete(tmpPath);
    }

    /**
     * 保存章节下的播放地址和授权文件
     */
    @Override
    public void saveAlbumAsset(AlbumAssetBean albumAsset) {
        // A null asset writes nothing.
        if (albumAsset == null) {
            return;
        }
        String assetPath = paths.getAssetPath(String.valueOf(albumAsset.mAlbumId), albumAsset.mAudioId);
        String tokenPath = paths.getTokenPath(String.valueOf(albumAsset.mAlbumId), albumAsset.mAudioId);
        FILE.createDir(assetPath);
        FILE.createDir(tokenPath);
        // The token file gets the whole bean as JSON, URL included; getAlbumAsset parses this file
        // and then overwrites mUrl from the separate asset file.
        FILE.writeFile(Util.encrypt(JsonTool.toJson(albumAsset)).getBytes(), tokenPath);
        // The URL file is written only for a non-empty URL, so an earlier URL file stays unchanged
        // when the new asset has none.
        if (!StringTool.isEmpty(albumAsset.mUrl)) {
            FILE.writeFile(Util.encrypt(albumAsset.mUrl).getBytes(), assetPath);
        }
    }

    /**
     * 返回已经下载的章节id列表
     */
    @Override
    public List<Integer> findMissingChapters(int albumId, List<Integer> chapters) {
        // Keeps, in input order, each id whose audio file exists: ids [3, 5, 8] where only chapter
        // 5 has an audio file give [5]. Duplicates are kept, and an empty input gives an empty
        // list.
        List<Integer> ids = new ArrayList<>();
        // 遍历章节id，保留已下载的
        for (int chapterId : chapters) {
            String audioPath = paths.getAudioFilePath(String.valueOf(albumId), chapterId);
            if (FILE.isExist(audioPath)) {
                ids.add(chapterId);
            }
        }
        return ids;
    }

    /**
     * Builds one VoiceAlbumInfo per item in scan order. The author is blank, mAudioMaxCount is
     * turned into a string, and album type is the fixed string "27". count and storageSpace carry
     * the values computed in scanLocalAlbums.
     */
    private List<VoiceAlbumInfo> convertToAlbumInfos(List<ClubAlbumItem> infoList) {
        List<VoiceAlbumInfo> albumInfos = new ArrayList<>();
        for (ClubAlbumItem clubAlbumItem : infoList) {
            VoiceAlbumInfo voiceAlbumInfo = new VoiceAlbumInfo();
            voiceAlbumInfo.mVoiceAlbumId = clubAlbumItem.mAlbumId;
            voiceAlbumInfo.mAlbumName = clubAlbumItem.mAlbumName;
            voiceAlbumInfo.mTotalPrograms = String.valueOf(clubAlbumItem.mAudioMaxCount);
            voiceAlbumInfo.mAuthor = "";
            voiceAlbumInfo.mPicUrl = clubAlbumItem.mPicUrl;
            voiceAlbumInfo.mPlayer = clubAlbumItem.mPlayer;
            voiceAlbumInfo.mCoverPic = clubAlbumItem.mCoverPic;
            voiceAlbumInfo.count = clubAlbumItem.count;
            voiceAlbumInfo.storageSpace = clubAlbumItem.storageSpace;
            voiceAlbumInfo.mAlbumType = String.valueOf(27);
            albumInfos.add(voiceAlbumInfo);
        }
        return albumInfos;
    }

    /**
     * 保存章节列表
     */
    private void saveChapters(int mAlbumId, String albumName, List<ClubAudioItem> audios) {
        List<ChapterBean> chapterBeans = new ArrayList<>();
        for (ClubAudioItem audio : audios) {
            ChapterBean chapterBean = new ChapterBean();
            chapterBean.mBookId = mAlbumId;
            chapterBean.mChapterId = audio.mAudioId;
            chapterBean.mChapterName = audio.mAudioName;
            chapterBean.mBookName = albumName;
            // Each chapter gets type 26, the same type deleteAlbumFiles passes to
            // VoiceMediaManager; the boolean free flag is stored as 1 or 0.
            chapterBean.mType = 26;
            chapterBean.mDuration = audio.mDuration;
            chapterBean.isFree = audio.mIsFree ? 1 : 0;
            chapterBean.mSize = String.valueOf(audio.mSize);
            chapterBeans.add(chapterBean);
        }
        // Wraps the list in an envelope with code 0, msg success, an empty pageInfo and the
        // chapters under body.programList.
        String json = "{\"code\":0,\"msg\":\"success\",\"body\":{\"pageInfo\":{},\"programList\":" + JSON.toJSONString(chapterBeans) + "}}";
        // The legacy chapter list is deleted before the new one is written to the info path.
        writeJsonFile(paths.getLegacyAlbumPath(mAlbumId), paths.getInfoPath(String.valueOf(mAlbumId)), json);
        LOG.D(TAG, "迁移节目信息 " + JSON.toJSONString(chapterBeans));
    }

    /**
     * 写入json文件
     *
     * @param jsonPath   json文件的路径
     * @param albumPath 相应专辑路径
     * @param json       json字符串
     */
    @Deprecated
    private static void writeJsonFile(String jsonPath, String albumPath, String json) {
        // The legacy file is removed before the new one is written, so after a call only the new
        // location holds the data.
        FILE.deleteFileSafe(jsonPath);
        // The File returned here is handed to CacheTrimmer, which runs after every write with the
        // .a suffix and the class limits.
        File albumFile = FILE.createDirWithFile(albumPath);
        FILE.writeFile(json.getBytes(), albumPath);
        //文件数量控制
        (new CacheTrimmer(albumFile, ".a", MAX_FILE_SIZE, MAX_FILE_COUNT)).trim();
    }

    /**
     * 读取AlbumItem
     *
     * @return AlbumItem
     */
    @Deprecated
    private ClubAlbumItem readAlbumItem(String path) {
        File file = new File(path);
        // Returns null when the file is missing, empty or fails to parse, which the scan treats as
        // a reason to skip the album.
        if (file.exists()) {
            String json = FILE.read(path);
            if (!TextUtils.isEmpty(json)) {
                try {
                    return PluginRely.jsonToObject(json, ClubAlbumItem.class);
                } catch (JSONCodeException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 读取AudioItem列表
     *
     * @return AudioItem列表
     */
    @Deprecated
    private List<ClubAudioItem> readAudioItems(String path) throws JSONCodeException, JSONException {
        // Returns null only for empty content; parse exceptions are thrown and propagate out of
        // scanLocalAlbums to cleanObsoleteFiles, ending the migration instead of skipping the
        // album.
        String json = FILE.read(path);
        if (!TextUtils.isEmpty(json)) {
            return PluginRely.jsonToArray(json, ClubAudioItem.class);
        }
        return null;
    }

    /**
     * 扫描本地专辑文件夹
     *
     * @return 所有扫描到的专辑对象
     */
    @Deprecated
    private List<ClubAlbumItem> scanLocalAlbums() throws Exception {
        List<ClubAlbumItem> albums = new ArrayList<>();
        String path = paths.getAlbumRootDir();
        // A missing root gives an empty list, which makes cleanObsoleteFiles return early.
        if (!FILE.isDirExist(path)) return albums;
        // 获取根目录
        File root = new File(path);
        // 定义 专辑id 对应所有已下载音频文件名的映射集合 <albumId, lisIds>
        Map<Integer, List<Integer>> allAlbumIds = new LinkedHashMap<>();
        // 遍历专辑目录
        for (File albumId : root.listFiles()) {
            String albumIdPath = albumId.getAbsolutePath();
            // Only subdirectories are albums; plain files in the root are ignored.
            if (!FILE.isDirExist(albumIdPath)) continue;
            // 遍历音频文件
            List<Integer> chapterIds = new ArrayList<>();
            for (File audio : albumId.listFiles()) {
                String audioPath = audio.getAbsolutePath();
                if (!FILE.isExist(audioPath) || StringTool.isBlank(audio.getName())) {
                    continue;
                }
                if (audio.getName().endsWith(".abk")) {
                    // Chapter ids come from .abk names with everything from the last dot removed,
                    // e.g. 1024.abk gives 1024; a non-numeric name throws NumberFormatException
                    // and aborts the scan.
                    chapterIds.add(Integer.parseInt(audio.getName().substring(0, audio.getName().lastIndexOf("."))));
                }

            }
            if (!StringTool.isBlank(albumId.getName())) {
                // Directory names must parse as integers. Two names with the same value, such as
                // 07 and 7, keep only the later list, while the LinkedHashMap preserves listing
                // order.
                allAlbumIds.put(Integer.parseInt(albumId.getName()), chapterIds);
            }
        }
        // 读取专辑信息
        if (allAlbumIds.isEmpty()) return albums;
        for (Map.Entry<Integer, List<Integer>> entry : allAlbumIds.entrySet()) {
            // 读取专辑信息，如果解析失败，将跳过，继续扫描下一个专辑
            ClubAlbumItem albumItem = readAlbumItem(paths.getLegacyAlbumFilePath(entry.getKey()));
            if (albumItem == null) {
                continue;
            }

            // 读取节目列表，如果解析失败，将跳过，继续扫描下一个专辑
            List<ClubAudioItem> audios = readAudioItems(paths.getLegacyAlbumPath(albumItem.mAlbumId));
            if (audios == null) {
                continue;
            }
            // 将解析的节目列表内容保存
            saveChapters(albumItem.mAlbumId, albumItem.mAlbumName, audios);
            // 计算专辑下所有节目大小
            long totalSize = 0;
            // Sums the sizes of the .abk files found, e.g. files of 3,000,000 and 2,000,000 bytes
            // give storageSpace 5,000,000 and count 2; File.length returns 0 for a path that does
            // not exist.
            for (Integer chapterId : entry.getValue()) {
                String filePath = paths.getAudioFilePath(String.valueOf(albumItem.mAlbumId), chapterId);
                totalSize += new File(filePath).length();
            }
            // 保存已下载节目数量
            albumItem.count = entry.getValue().size();
            // 保存专辑下所有节目大小
            albumItem.storageSpace = totalSize;
            // 将有效的专辑添加到列表
            albums.add(albumItem);
        }
        // 返回专辑信息
        return albums;
    }
}
