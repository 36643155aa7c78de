/*
 * Defines what a chapter source must provide: listing and fetching chapters and book info,
 * reporting downloaded ids, and starting downloads, with results delivered through LoadCallback or
 * PluginRely listeners.
 */
package com.torbedor.iReader.core.download.logic;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.vellelor.cata.zyts.callback.LoadCallback;
import com.vellelor.cata.zyts.model.ChapterListResult;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于加载(下载)章节列表
 */
public abstract class ChapterLoader {
    // 书籍id
    protected int bookId;
    // 书籍类型
    protected int sourceType;
    // 主线程handler
    protected Handler mainHandler;

    /**
     * The second argument is stored as sourceType. mainHandler is bound to the main looper
     * whatever thread constructs the loader, so subclasses can post callback results to the UI
     * thread.
     */
    public ChapterLoader(int bookId, int i) {
        this.bookId = bookId;
        this.sourceType = i;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public abstract void loadChapterList(boolean order, int limit, String startId, int limit2, LoadCallback<ChapterListResult> callback);
    public abstract void loadChapters(boolean order, ArrayList<Integer> ids, String startId, int limit, LoadCallback<ChapterListResult> callback);
    public abstract void loadChapter(int bookId, PluginRely.OnChapterLoadListener listener);
    public abstract void loadBookInfo(int bookId, PluginRely.OnLoadBookInfoListener listener);
    @NonNull
    public abstract DownloadPaths getPaths();
    @NonNull
    public abstract DownloadFileManager getAlbumStore();
    public abstract void loadDownloadedIds(LoadCallback<List<Integer>> callback);
    public abstract boolean isChapterDownloaded(int chapterId, int i);
    public abstract void startDownload(int bookId, String bookName, int priority, String taskId);
    public abstract void downloadChapter(int bookId, int priority, String taskId, PluginRely.OnChapterLoadListener listener);

    /**
     * 释放资源
     */
    public void release() {

    }

    /**
     * release and onStop do nothing by default; subclasses override only the ones they need, so
     * callers may invoke both on any loader.
     */
    public void onStop() {

    }
}
