/*
 * Every loader comes from create as a CatalogLoader, for any type. Each of its operations starts
 * with fetch, one HTTP request for the book's whole chapter list, parsed into a ChapterListResult
 * and posted to the main thread. Listing calls trim, reverse and filter that result. Download
 * calls turn chapters into DownloadTask rows, stored in DownloadTaskDao with an update-or-insert,
 * and run them through runInOrder, where each task starts only after the previous one has called
 * back. Paths and files come fresh from DownloadDataManager on every call, keyed by sourceType.
 */
package com.torbedor.iReader.core.download.logic;

import androidx.annotation.NonNull;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;
import com.vellelor.cata.zyts.callback.LoadCallback;
import com.vellelor.cata.zyts.model.ChapterListResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the ChapterLoader of a download: the one for the download's type (26, 27 or 28), whose
 * paths and files are DownloadDataManager's for that type.
 */
public class DownloadProcessorFactory {

    /** A book's chapter list: answer {code, msg, body:{bookId, name, author, chapters:[{id, title, size}]}}. */
    static final String URL_CHAPTER_LIST = URL.URL_BASE_PHP + "/zyapi/chapter/list?bookId=";

    /**
     * Only the static create is meant to be used; the class holds no state of its own.
     */
    private DownloadProcessorFactory() {
    }

    /**
     * Each call returns a new CatalogLoader; nothing is cached or shared between calls.
     */
    public static ChapterLoader create(int type, int bookId) {
        return new CatalogLoader(bookId, type);
    }

    /**
     * Loads a book's chapter list from the server and downloads its chapters (from
     * Util.getBookChapTmpDownloadURL) as DownloadTasks kept in DownloadTaskDao. Answers come on
     * the main thread.
     */
    static class CatalogLoader extends ChapterLoader {

        CatalogLoader(int bookId, int type) {
            super(bookId, type);
        }

        @NonNull
        @Override
        public DownloadPaths getPaths() {
            // Looked up on every call, so nothing here caches the path provider.
            return DownloadDataManager.getInstance().getPathProvider(sourceType);
        }

        @NonNull
        @Override
        public DownloadFileManager getAlbumStore() {
            return DownloadDataManager.getInstance().getFileManager(sourceType);
        }

        /** Reads the whole list: body's book and its chapters in their order (ids from 1). */
        private void fetch(final int id, final LoadCallback<ChapterListResult> callback) {
            // Every fetch opens its own channel, so each public call below makes one request of
            // its own, including loadChapters, which goes through loadChapterList.
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(new HttpTaskListener() {
                @Override
                public void onHttpEvent(HttpEvent e, int event, Object data) {
                    // A failed request gives code -1 with the event data's text as the message.
                    if (event == 0) {
                        deliverFail(callback, -1, String.valueOf(data));
                    } else if (event == 5) {
                        try {
                            JSONObject json = new JSONObject((String) data);
                            // A missing code counts as -1, so an answer without one fails as well.
                            if (json.optInt("code", -1) != 0) {
                                deliverFail(callback, json.optInt("code", -1), json.optString("msg"));
                                return;
                            }
                            // A missing body, a chapter without an id or text that is not JSON
                            // throws JSONException, which fails the whole list with -1.
                            JSONObject body = json.getJSONObject("body");
                            ChapterListResult result = new ChapterListResult();
                            // The parsed result carries the id argument, not the loader's bookId,
                            // so loadChapter and loadBookInfo can read another book.
                            result.bookId = id;
                            result.bookName = body.optString("name");
                            result.author = body.optString("author");
                            JSONArray list = body.optJSONArray("chapters");
                            // With no chapters array the loop is skipped and the result still
                            // succeeds, with total 0.
                            for (int i = 0; list != null && i < list.length(); i++) {
                                JSONObject c = list.getJSONObject(i);
                                ChapterBean bean = new ChapterBean();
                                bean.mBookId = id;
                                bean.mBookName = result.bookName;
                                bean.mChapterId = c.getInt("id");
                                bean.mChapterName = c.optString("title");
                                bean.mSize = c.optString("size");
                                bean.mType = sourceType;
                                result.chapters.add(bean);
                            }
                            // total is set once here, before loadChapterList and loadChapters
                            // replace chapters, so it stays the book's full count.
                            result.total = result.chapters.size();
                            deliver(callback, result);
                        } catch (JSONException ex) {
                            deliverFail(callback, -1, ex.getMessage());
                        }
                    }
                }
            });
            channel.get(URL.appendURLParam(URL_CHAPTER_LIST + id));
        }

        private void deliver(final LoadCallback<ChapterListResult> callback, final ChapterListResult result) {
            // Posting to the main thread makes every callback in the methods below run there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }

        private void deliverFail(final LoadCallback<?> callback, final int code, final String msg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(code, msg);
                }
            });
        }

        /**
         * The chapters after startId (from the first when it is empty or unknown), at most limit
         * of them (all when limit <= 0), ascending or (order false) descending. limit2 caps how
         * much of the list is read (0: all of it). total is the book's chapter count.
         */
        @Override
        public void loadChapterList(final boolean order, final int limit, final String startId, final int limit2,
                                    final LoadCallback<ChapterListResult> callback) {
            fetch(bookId, new LoadCallback<ChapterListResult>() {
                @Override
                public void onSuccess(ChapterListResult all) {
                    // Works on a copy, so the reversal and the sublists below leave all.chapters
                    // untouched until it is replaced.
                    List<ChapterBean> list = new ArrayList<>(all.chapters);
                    // The cap applies before reversing: with 10 chapters, limit2 3 and order
                    // false, the result is ids 3, 2, 1, not the last three.
                    if (limit2 > 0 && list.size() > limit2) {
                        list = list.subList(0, limit2);
                    }
                    if (!order) {
                        java.util.Collections.reverse(list);
                    }
                    // from stays 0 when startId is null or matches no id, because the ids are
                    // compared as text.
                    int from = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (String.valueOf(list.get(i).mChapterId).equals(startId)) {
                            from = i + 1;
                            break;
                        }
                    }
                    // Example: 10 chapters ascending, startId "4" and limit 3 give from 4 and to
                    // 7, so ids 5, 6 and 7. When startId is the last id, from and to are both 10
                    // and the list is empty.
                    int to = limit > 0 ? Math.min(list.size(), from + limit) : list.size();
                    // Copied into a new list so the result does not stay a view over list.
                    all.chapters = new ArrayList<>(list.subList(Math.min(from, to), to));
                    callback.onSuccess(all);
                }

                @Override
                public void onFail(int code, String msg) {
                    callback.onFail(code, msg);
                }
            });
        }

        /** Of the chapters after startId (as loadChapterList), those whose ids are in ids. */
        @Override
        public void loadChapters(boolean order, final ArrayList<Integer> ids, String startId, int limit,
                                 final LoadCallback<ChapterListResult> callback) {
            // Reads every chapter after startId, since both limits are 0; the limit argument is
            // not applied in this method.
            loadChapterList(order, 0, startId, 0, new LoadCallback<ChapterListResult>() {
                @Override
                public void onSuccess(ChapterListResult result) {
                    List<ChapterBean> picked = new ArrayList<>();
                    for (ChapterBean c : result.chapters) {
                        // A null ids leaves the result empty. contains compares boxed Integers by
                        // value.
                        if (ids != null && ids.contains(c.mChapterId)) {
                            picked.add(c);
                        }
                    }
                    result.chapters = picked;
                    callback.onSuccess(result);
                }

                @Override
                public void onFail(int code, String msg) {
                    callback.onFail(code, msg);
                }
            });
        }

        /** The whole chapter list of bookId. */
        @Override
        public void loadChapter(int id, final PluginRely.OnChapterLoadListener listener) {
            fetch(id, new LoadCallback<ChapterListResult>() {
                @Override
                public void onSuccess(ChapterListResult result) {
                    // The whole list is delivered, with 0 and an empty string as the fixed first
                    // and third arguments.
                    listener.onFinish(0, result.total, "", result.chapters);
                }

                @Override
                public void onFail(int code, String msg) {
                    listener.onError(new Exception(msg));
                }
            });
        }

        /** The book's details as a VoiceAlbumInfo (id, name, author, chapter count, type). */
        @Override
        public void loadBookInfo(final int id, final PluginRely.OnLoadBookInfoListener listener) {
            fetch(id, new LoadCallback<ChapterListResult>() {
                @Override
                public void onSuccess(ChapterListResult result) {
                    VoiceAlbumInfo info = new VoiceAlbumInfo();
                    info.mVoiceAlbumId = id;
                    info.mAlbumName = result.bookName;
                    info.mAuthor = result.author;
                    // The chapter count is stored as text, for example "42".
                    info.mTotalPrograms = String.valueOf(result.total);
                    info.mAlbumType = String.valueOf(sourceType);
                    listener.onFinish(0, "", info);
                }

                @Override
                public void onFail(int code, String msg) {
                    listener.onError(new Exception(msg));
                }
            });
        }

        /** The ids of the chapters whose files are here, from the layout's folder. */
        @Override
        public void loadDownloadedIds(final LoadCallback<List<Integer>> callback) {
            // The directory listing runs off the main thread, and its answer is posted back to it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<Integer> ids = getPaths().listDownloadedAudioIds(String.valueOf(bookId));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(ids);
                        }
                    });
                }
            }).start();
        }

        @Override
        public boolean isChapterDownloaded(int chapterId, int i) {
            // Any exception counts as not downloaded, so startDownload would queue that chapter
            // again.
            try {
                return getAlbumStore().isDownloaded(bookId, chapterId);
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Queues the download of every chapter of the book that is not here yet, as tasks kept in
         * DownloadTaskDao, and starts them one after the other.
         */
        @Override
        public void startDownload(final int id, final String bookName, int priority, String taskId) {
            fetch(id, new LoadCallback<ChapterListResult>() {
                @Override
                public void onSuccess(ChapterListResult result) {
                    ArrayList<DownloadTask> tasks = new ArrayList<>();
                    for (ChapterBean c : result.chapters) {
                        // Chapters whose files are already here are skipped, so running this again
                        // queues only the missing ones.
                        if (!isChapterDownloaded(c.mChapterId, 0)) {
                            // A null bookName falls back to the name the server sent.
                            tasks.add(newTask(id, bookName == null ? result.bookName : bookName, c));
                        }
                    }
                    // With a null listener, a failed task does not stop the chain.
                    runInOrder(tasks, 0, null);
                }

                // When the list cannot be read, nothing is queued and nobody is told.
                @Override
                public void onFail(int code, String msg) {
                }
            });
        }

        /** Downloads the one chapter taskId (its id) and tells the listener when it is here. */
        @Override
        public void downloadChapter(final int id, int priority, final String taskId,
                                    final PluginRely.OnChapterLoadListener listener) {
            fetch(id, new LoadCallback<ChapterListResult>() {
                @Override
                public void onSuccess(ChapterListResult result) {
                    for (ChapterBean c : result.chapters) {
                        // taskId is matched against the chapter ids as text.
                        if (String.valueOf(c.mChapterId).equals(taskId)) {
                            ArrayList<DownloadTask> one = new ArrayList<>();
                            one.add(newTask(id, result.bookName, c));
                            runInOrder(one, 0, listener);
                            return;
                        }
                    }
                    // The list loaded, but no chapter has this id.
                    listener.onError(new Exception("no chapter " + taskId));
                }

                @Override
                public void onFail(int code, String msg) {
                    listener.onError(new Exception(msg));
                }
            });
        }

        private DownloadTask newTask(int id, String bookName, ChapterBean c) {
            DownloadTask task = new DownloadTask(id, bookName, c.mChapterId, c.mChapterName, sourceType);
            // Same address builder as the cloud book download, but for this chapter, with the
            // common URL parameters added.
            task.mMediaUrl = URL.appendURLParam(Util.getBookChapTmpDownloadURL(id, c.mChapterId));
            task.setStatus(3);
            // An update touching 0 rows means the task is not stored yet, so it is inserted; this
            // keeps one row per task when a book is queued again.
            if (DownloadTaskDao.getInstance().update(task) == 0) {
                ArrayList<DownloadTask> row = new ArrayList<>();
                row.add(task);
                DownloadTaskDao.getInstance().insert(row);
            }
            return task;
        }

        private void runInOrder(final List<DownloadTask> tasks, final int index,
                                final PluginRely.OnChapterLoadListener listener) {
            // Past the last task the chain ends, and the listener, if any, gets every task of the
            // run.
            if (index >= tasks.size()) {
                if (listener != null) {
                    listener.onFinish(0, tasks.size(), "", tasks);
                }
                return;
            }
            final DownloadTask task = tasks.get(index);
            // The next task starts only from this listener's completion, or error when there is no
            // listener, so the tasks of one run download one at a time.
            task.start(new DownloadTaskListener() {
                @Override
                public void onTaskCompleted(DownloadTask t) {
                    // Stored as finished with full progress before the chain moves on.
                    t.setStatus(4);
                    t.mProgress = 100;
                    DownloadTaskDao.getInstance().update(t);
                    runInOrder(tasks, index + 1, listener);
                }

                @Override
                public void onTaskCreated(DownloadTask t) {
                }

                @Override
                public void onTaskError(int bookId, int chapterId, int type, Exception e) {
                    // With a listener, the chain stops at the first error, and later tasks stay
                    // stored as waiting (3).
                    task.setStatus(-1);
                    DownloadTaskDao.getInstance().update(task);
                    if (listener != null) {
                        listener.onError(e);
                    } else {
                        runInOrder(tasks, index + 1, null);
                    }
                }

                @Override
                public void onTaskUpdated(DownloadTask t) {
                    // A total of 0 means the size is not known yet, so it is skipped to avoid
                    // dividing by zero. The 100L keeps the product in long: 30,000,000 of
                    // 50,000,000 bytes gives 3,000,000,000 / 50,000,000 = 60. These updates are
                    // not written to the dao here.
                    if (t.mDownloadInfo.fileTotalSize > 0) {
                        t.mFileSize = t.mDownloadInfo.fileTotalSize;
                        t.mProgress = (int) (100L * t.mDownloadInfo.fileCurrSize / t.mDownloadInfo.fileTotalSize);
                    }
                }
            });
            // Marked running and stored once start has been called.
            task.setStatus(1);
            DownloadTaskDao.getInstance().update(task);
        }
    }
}
