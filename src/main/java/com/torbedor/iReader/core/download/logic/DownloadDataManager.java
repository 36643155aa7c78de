/*
 * Singleton that hands out the file manager and path provider for each numeric content type, and
 * moves download lists kept in a legacy XML file into DownloadTaskDao. Migration parses each
 * type's XML list and rebuilds a DownloadTask per entry from that album's info and chapter files,
 * converting older per-album files to the _bk.a and _cp.a JSON files on the way. It then merges
 * the results with the stored tasks and deletes the XML lists. Parsed album info and chapter lists
 * are cached by file path in two unlocked maps for the life of the singleton.
 */
package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.voice.ChapterParser;
import com.torbedor.iReader.batch.model.ClubAlbumItem;
import com.torbedor.iReader.batch.model.ClubAudioItem;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.cartoon.download.CartoonDownloadPaths;
import com.torbedor.iReader.cartoon.download.CartoonFileManager;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.MediaBookItem;
import com.torbedor.iReader.voice.entity.MediaChapterItem;
import com.torbedor.iReader.voice.util.CacheTrimmer;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DownloadDataManager {
    /**
     * Passed with MAX_RETRY_COUNT to CacheTrimmer on every writeChapterJson call.
     */
    private static final int CHUNK_SIZE = 1000;
    private static final int MAX_RETRY_COUNT = 10;
    public static final String TAG;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DownloadDataManager instance;
    private DownloadFileManager albumFileManager;
    private DownloadPaths albumPathProvider;
    /**
     * Keyed by the path each list was read from; this class only adds entries, it never removes
     * them.
     */
    private Map<String, List<ChapterBean>> chapterCache;
    private DownloadFileManager cartoonFileManager;
    private DownloadPaths cartoonPathProvider;
    private DownloadFileManager bookFileManager;
    private DownloadPaths bookPathProvider;
    private Map<String, VoiceAlbumInfo> albumInfoCache;

    static {
        TAG = "jBjjNjNjNN45";
    }

    /**
     * Type 26 pairs BookFileManager with TingDownloadPaths, 27 pairs AlbumMigrator with
     * AlbumPathProvider, and 28 uses the cartoon pair. The getters return these same instances on
     * every call.
     */
    private DownloadDataManager() {
        this.albumInfoCache = new LinkedHashMap();
        this.chapterCache = new LinkedHashMap();
        this.albumFileManager = new AlbumMigrator();
        this.albumPathProvider = new AlbumPathProvider();
        this.bookFileManager = new BookFileManager();
        this.bookPathProvider = new TingDownloadPaths();
        this.cartoonFileManager = new CartoonFileManager();
        this.cartoonPathProvider = new CartoonDownloadPaths();
    }

    public static DownloadDataManager getInstance() {
        if (instance == null) {
            synchronized (DownloadDataManager.class) {
                if (instance == null) {
                    instance = new DownloadDataManager();
                }
            }
        }
        return instance;
    }

    @Deprecated
    void migrateDownloadTasks() {
        try {
            // Both types go into one map keyed by media file path, and putAll lets a type-26 task
            // replace a type-27 task with the same path.
            Map<String, DownloadTask> legacyTingList = parseLegacyTasks(26);
            Map<String, DownloadTask> legacyAlbumList = parseLegacyTasks(27);
            legacyAlbumList.putAll(legacyTingList);
            if (!legacyAlbumList.isEmpty()) {
                List<DownloadTask> bookTaskList = new ArrayList(legacyAlbumList.values());
                // A legacy task is dropped when any task in currentTasks has the same book and
                // chapter ids. Because added tasks join currentTasks, duplicates within the legacy
                // lists are also dropped.
                List<DownloadTask> currentTasks = DownloadTaskDao.getInstance().getAllTasks();
                for (DownloadTask task : bookTaskList) {
                    boolean isExist = false;
                    for (DownloadTask di : currentTasks) {
                        if (di.mBookId == task.mBookId && di.mChapterId == task.mChapterId) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        currentTasks.add(task);
                    }
                }
                // The whole list, stored tasks included, is passed to insert after both XML files
                // are deleted. This is only reached when some entry produced a task, so an empty
                // or unparsable list leaves the files in place.
                saveTasks(this.bookPathProvider.getLegacyDir(), this.albumPathProvider.getLegacyDir(), currentTasks);
            }
        } catch (Exception e) {
            String tag = TAG;
            LOG.E(tag, "migrateDownloadTaskSilently出错 " + e.getMessage());
        }
    }

    public DownloadFileManager getFileManager(int type) {
        switch (type) {
            case 26:
                return this.bookFileManager;
            case 27:
                return this.albumFileManager;
            case 28:
                return this.cartoonFileManager;
            default:
                throw new RuntimeException("createFileManager类型不对");
        }
    }

    /**
     * For an unknown type, the type and the current call stack, one class.method per line, are
     * first appended to voice.txt in the voice directory, and then the method throws.
     */
    public DownloadPaths getPathProvider(int type) {
        switch (type) {
            case 26:
                return this.bookPathProvider;
            case 27:
                return this.albumPathProvider;
            case 28:
                return this.cartoonPathProvider;
            default:
                StringBuilder log = new StringBuilder();
                log.append("createPath--").append(type);
                StackTraceElement[] elts = Thread.currentThread().getStackTrace();
                if (elts != null) {
                    for (int i = 0; i < elts.length; i++) {
                        log.append("\n").append(elts[i].getClassName()).append(".").append(elts[i].getMethodName());
                    }
                }
                Util.writeStringFile(StorageUtil.getVoiceDir() + "voice.txt", log.toString(), true);
                throw new RuntimeException("createPath类型不对:" + type);
        }
    }

    @Deprecated
    public Map<String, DownloadTask> parseLegacyTasks(int type) throws Exception {
        Map<String, DownloadTask> taskMap = new LinkedHashMap();
        String xmlPath = getPathProvider(type).getLegacyDir();
        if (!FILE.isExist(xmlPath)) {
            return taskMap;
        }
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // The legacy list lives on shared storage, so external entities are never resolved
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Element root = builder.parse(new File(xmlPath)).getDocumentElement();
        NodeList tasks = root.getElementsByTagName("DownTasker");
        for (int i = 0; i < tasks.getLength(); i++) {
            Element nte = (Element) tasks.item(i);
            int cid = Integer.parseInt(nte.getAttribute("book_id"));
            int chapterId = Integer.parseInt(nte.getAttribute("chapter_id"));
            long fileSize = Long.parseLong(nte.getAttribute("file_size"));
            DownloadTask di = createDownloadTask(cid, chapterId, type);
            if (di != null) {
                di.mFileSize = fileSize;
                // A second entry for the same media path replaces the first task but keeps the
                // first one's position in the LinkedHashMap.
                taskMap.put(di.mMediaFilePath, di);
            }
        }
        return taskMap;
    }

    @Deprecated
    private DownloadTask createDownloadTask(int bookId, int chapterId, int type) throws Exception {
        String bookinfoPath = getPathProvider(type).getAlbumDirPath(String.valueOf(bookId));
        String chapterinfoPath = getPathProvider(type).getInfoPath(String.valueOf(bookId));
        if (FILE.isExist(bookinfoPath) && FILE.isExist(chapterinfoPath)) {
            return buildTaskFromCache(bookId, chapterId, bookinfoPath, chapterinfoPath);
        } else if (FILE.isExist(bookinfoPath) || FILE.isExist(chapterinfoPath)) {
            return null;
        } else {
            if (FILE.isExist(bookinfoPath) || FILE.isExist(chapterinfoPath)) {
                return null;
            }
            String mediaPath = getPathProvider(type).getLegacyAudioPath(bookId);
            String path = getPathProvider(type).getLegacyAlbumPath(bookId);
            // With only one legacy file present, buildTaskFromFiles still runs and may convert the
            // album file before returning null.
            if (!FILE.isExist(mediaPath) && !FILE.isExist(path)) {
                return null;
            }
            return buildTaskFromFiles(bookId, chapterId, type, mediaPath, path);
        }
    }

    /**
     * On a cache miss the file is read from disk, and only successful reads are cached, so a file
     * that failed is read again on the next call. mAlbumType must be an integer string or parseInt
     * throws. A chapter id missing from the list gives null.
     */
    private DownloadTask buildTaskFromCache(int bookId, int chapterId, String bookinfoPath, String chapterinfoPath) throws Exception {
        VoiceAlbumInfo book = this.albumInfoCache.get(bookinfoPath);
        List<ChapterBean> chapters = this.chapterCache.get(chapterinfoPath);
        if (book == null) {
            book = readVoiceAlbumInfo(bookinfoPath);
            if (book != null) {
                this.albumInfoCache.put(bookinfoPath, book);
            }
        }
        if (chapters == null) {
            chapters = readChapterList(chapterinfoPath);
            if (chapters != null) {
                this.chapterCache.put(chapterinfoPath, chapters);
            }
        }
        if (book == null || StringUtil.isEmpty(book.mAlbumType) || chapters == null) {
            return null;
        }
        ChapterBean bean = null;
        for (ChapterBean tmp : chapters) {
            if (tmp.mChapterId == chapterId) {
                bean = tmp;
                break;
            }
        }
        if (bean == null) {
            return null;
        }
        DownloadTask di = new DownloadTask(bookId, book.mAlbumName, chapterId, bean.mChapterName, Integer.parseInt(book.mAlbumType));
        // Rebuilt tasks start stopped, with download status 0.
        di.mStatus = DownloadStatus.STOP;
        di.mDownloadInfo.downloadStatus = 0;
        return di;
    }

    @Deprecated
    private DownloadTask buildTaskFromFiles(int bookId, int cid, int taskType, String mediaPath, String path) throws Exception {
        List<ChapterBean> chapters = null;
        VoiceAlbumInfo book = readAlbumInfo(taskType, mediaPath);
        if (book != null) {
            this.albumInfoCache.put(mediaPath, book);
            writeChapterJson(getPathProvider(taskType).getLegacyAudioPath(bookId), getPathProvider(taskType).getAlbumDirPath(String.valueOf(bookId)), JSON.toJSONString(book));
            chapters = loadChapters(bookId, book.mAlbumName, taskType, path);
            if (chapters != null) {
                this.chapterCache.put(path, chapters);
            }
        }
        if (book == null || StringUtil.isEmpty(book.mAlbumType) || chapters == null) {
            return null;
        }
        ChapterBean bean = null;
        for (ChapterBean tmp : chapters) {
            if (tmp.mChapterId == cid) {
                bean = tmp;
                break;
            }
        }
        if (bean == null) {
            return null;
        }
        DownloadTask di = new DownloadTask(bookId, book.mAlbumName, cid, bean.mChapterName, Integer.parseInt(book.mAlbumType));
        di.mDownloadInfo.downloadStatus = 0;
        di.mStatus = DownloadStatus.STOP;
        return di;
    }

    /**
     * The cast to ArrayList throws ClassCastException if taskList is another List class.
     */
    private void saveTasks(String legacyPath1, String legacyPath2, List<DownloadTask> taskList) {
        FILE.deleteFileSafe(legacyPath1);
        FILE.deleteFileSafe(legacyPath2);
        DownloadTaskDao.getInstance().insert((ArrayList) taskList);
    }

    @Deprecated
    private VoiceAlbumInfo readAlbumInfo(int type, String infoPath) {
        if (!FILE.isExist(infoPath)) {
            return null;
        }
        String old = FILE.read(infoPath);
        if (TextUtils.isEmpty(old)) {
            return null;
        }
        try {
            VoiceAlbumInfo albumInfo;
            if (27 == type) {
                albumInfo = convertClubAlbum(PluginRely.jsonToObject(old, ClubAlbumItem.class));
            } else if (26 != type) {
                return null;
            } else {
                albumInfo = convertMediaBook(PluginRely.jsonToObject(old, MediaBookItem.class));
            }
            return albumInfo;
        } catch (JSONCodeException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private VoiceAlbumInfo readVoiceAlbumInfo(String path) {
        if (!FILE.isExist(path)) {
            return null;
        }
        String old = FILE.read(path);
        if (TextUtils.isEmpty(old)) {
            return null;
        }
        try {
            return PluginRely.jsonToObject(old, VoiceAlbumInfo.class);
        } catch (JSONCodeException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Deprecated
    private VoiceAlbumInfo convertClubAlbum(ClubAlbumItem item) {
        if (item == null) {
            return null;
        }
        VoiceAlbumInfo album = new VoiceAlbumInfo();
        album.mVoiceAlbumId = item.mAlbumId;
        album.mAlbumName = item.mAlbumName;
        album.mTotalPrograms = String.valueOf(item.mAudioMaxCount);
        album.mAuthor = "";
        album.mPicUrl = item.mPicUrl;
        album.mPlayer = item.mPlayer;
        album.mCoverPic = item.mCoverPic;
        album.count = item.count;
        album.storageSpace = item.storageSpace;
        album.mAlbumType = String.valueOf(27);
        return album;
    }

    @Deprecated
    private VoiceAlbumInfo convertMediaBook(MediaBookItem item) {
        VoiceAlbumInfo album = new VoiceAlbumInfo();
        album.mVoiceAlbumId = item.mBookId;
        album.mAlbumName = item.mBookName;
        album.mTotalPrograms = String.valueOf(item.mChapterCount);
        album.mAuthor = item.mAuthor;
        album.mPicUrl = item.mPicUrl;
        album.mPlayer = item.mPlayer;
        album.mCoverPic = item.mPicUrl;
        album.count = item.count;
        album.storageSpace = item.storageSpace;
        album.mAlbumType = String.valueOf(26);
        return album;
    }

    @Deprecated
    private List<ChapterBean> loadChapters(int bookId, String bookTitle, int type, String path) throws Exception {
        if (!FILE.isExist(path)) {
            return null;
        }
        String chapterinfo = FILE.read(path);
        if (TextUtils.isEmpty(chapterinfo)) {
            return null;
        }
        try {
            String bookinfoPath = getPathProvider(type).getInfoPath(String.valueOf(bookId));
            if (27 == type) {
                return migrateClubChapters(bookId, bookTitle, PluginRely.jsonToArray(chapterinfo, ClubAudioItem.class), path, bookinfoPath);
            }
            if (26 != type) {
                return null;
            }
            return migrateMediaChapters(bookId, bookTitle, ChapterParser.parseChapters(chapterinfo, 0), path, bookinfoPath);
        } catch (JSONException e) {
            List<ChapterBean> list = JSON.parseArray(chapterinfo, ChapterBean.class);
            if (list != null) {
                writeChapterJson(path, getPathProvider(type).getInfoPath(String.valueOf(bookId)), JSON.toJSONString(list));
            }
            return list;
        }
    }

    @Deprecated
    private List<ChapterBean> migrateClubChapters(int bookId, String bookTitle, List<ClubAudioItem> chapers, String oldPath, String chapterPath) {
        List<ChapterBean> bookList = new ArrayList();
        for (ClubAudioItem item : chapers) {
            ChapterBean cb = new ChapterBean();
            cb.mBookId = bookId;
            cb.mChapterId = item.mAudioId;
            cb.mChapterName = item.mAudioName;
            cb.mBookName = bookTitle;
            // Set to 26 here, as in migrateMediaChapters.
            cb.mType = 26;
            cb.mDuration = item.mDuration;
            cb.isFree = item.mIsFree ? 1 : 0;
            cb.mSize = String.valueOf(item.mSize);
            bookList.add(cb);
        }
        writeChapterJson(oldPath, chapterPath, JSON.toJSONString(bookList));
        LOG.D(TAG, "迁移节目信息 " + JSON.toJSONString(bookList));
        return bookList;
    }

    @Deprecated
    private List<ChapterBean> migrateMediaChapters(int bookId, String bookTitle, List<MediaChapterItem> chapers, String oldPath, String chapterPath) {
        List<ChapterBean> bookList = new ArrayList();
        for (MediaChapterItem item : chapers) {
            ChapterBean cb = new ChapterBean();
            cb.mBookId = bookId;
            cb.mChapterId = item.mChapterId;
            cb.mChapterName = item.mChapterName;
            cb.mBookName = bookTitle;
            cb.mType = 26;
            cb.mDuration = item.getDuration();
            cb.isFree = item.mIsFree ? 1 : 0;
            cb.mSize = String.valueOf(item.mSize);
            bookList.add(cb);
        }
        writeChapterJson(oldPath, chapterPath, JSON.toJSONString(bookList));
        LOG.D(TAG, "迁移节目信息 " + JSON.toJSONString(bookList));
        return bookList;
    }

    @Deprecated
    private static void writeChapterJson(String oldPath, String newPath, String data) {
        FILE.deleteFileSafe(oldPath);
        File cacheFile = FILE.createDirWithFile(newPath);
        FILE.writeFile(data.getBytes(), newPath);
        new CacheTrimmer(cacheFile, ".a", CHUNK_SIZE, MAX_RETRY_COUNT).trim();
    }

    /**
     * Accepts two shapes: an object whose body.programList holds the chapters, or a bare chapter
     * array. Text such as [{...}] makes new JSONObject throw JSONException, so it falls through to
     * the array parse.
     */
    private List<ChapterBean> readChapterList(String path) throws Exception {
        if (!FILE.isExist(path)) {
            return null;
        }
        String chapterinfo = FILE.read(path);
        if (TextUtils.isEmpty(chapterinfo)) {
            return null;
        }
        try {
            return JSON.parseArray(new JSONObject(chapterinfo).optJSONObject("body").optJSONArray("programList").toString(), ChapterBean.class);
        } catch (JSONException e) {
            return JSON.parseArray(chapterinfo, ChapterBean.class);
        }
    }
}
