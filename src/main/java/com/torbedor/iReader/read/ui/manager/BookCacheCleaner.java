/*
 * Deletes cached book files for books that are no longer on the bookshelf, at most once per day,
 * and only when the "zyepub" book directory is larger than 200 MB. The first call to
 * computeSizeAsync measures the directory on a pool thread and marks the size as checked for
 * today. If the directory is under the limit, it also marks deletion as done for today.
 * checkAndDelete runs the deletion only after that first call, only after the size is known and
 * only if deletion has not been tried today. The list of ids comes from the in-memory bookshelf
 * when it is loaded, or from a database query otherwise. Both daily flags are stored as timestamps
 * in SPHelper, and the constructor reads them back.
 */
package com.torbedor.iReader.read.ui.manager;

import android.text.TextUtils;

import com.vellelor.cata.zyts.history.ReadHistoryManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookCacheCleaner {

    /**
     * Created eagerly, so the constructor restores today's flags from SPHelper when the class is
     * first loaded.
     */
    private static BookCacheCleaner INSTANCE = new BookCacheCleaner();

    /**
     * Only ever set to true. A new day is seen only by a fresh process whose constructor finds an
     * old stored date.
     */
    private volatile boolean sizeComputed;

    /**
     * Set by the first computeSizeAsync call. checkAndDelete refuses to run until then.
     */
    private volatile boolean mainPageEntered;
    private volatile boolean deleteTried;

    /**
     * Written on the pool thread in computeSizeAsync. It stays 0 until then, so isOverSize is
     * false beforehand.
     */
    private float dirSizeMb = 0;

    /**
     * Example: a 210 MB directory is over the limit, so deletion stays allowed; at 150 MB,
     * deletion is marked done for today and skipped.
     */
    private static final float MAX_SIZE_MB = 200.0f;

    private BookCacheCleaner() {
        checkSizeToday();
        checkDeleteToday();
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "今天已经检查过大小吗=" + isSizeComputed());
            LOG.I("OpenBookAgain", "今天已经尝试过删除吗=" + isDeleteTried());
        }
    }

    /**
     * Persists the current server or phone time, so a later process on the same day restores the
     * flag through checkSizeToday.
     */
    private void markSizeComputedToday() {
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "将今天已经检查大小设置成true");
        }
        markSizeComputed();
        SPHelper.getInstance().setLong("city_open_book_compute_size_date", PluginRely.getServerTimeOrPhoneTime());
    }

    private void markDeleteToday() {
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "将今天已经尝试删除设置成true");
        }
        markDeleteTried();
        SPHelper.getInstance().setLong("city_open_book_delete_date", PluginRely.getServerTimeOrPhoneTime());
    }

    private void checkSizeToday() {
        // The default is 0 when the key was never written, and Util.isToday decides whether it
        // counts as today.
        long sizeDate = SPHelper.getInstance().getLong("city_open_book_compute_size_date", 0);
        boolean yes = Util.isToday(sizeDate);
        if (yes) {
            markSizeComputed();
        }
    }

    private void checkDeleteToday() {
        long deleteDate = SPHelper.getInstance().getLong("city_open_book_delete_date", 0);
        boolean yes = Util.isToday(deleteDate);
        if (yes) {
            markDeleteTried();
        }
    }

    public static BookCacheCleaner getInstance() {
        return INSTANCE;
    }

    private synchronized boolean isDeleteTried() {
        return deleteTried;
    }

    private synchronized void markDeleteTried() {
        deleteTried = true;
    }

    private boolean isOverSize() {
        return dirSizeMb > MAX_SIZE_MB;
    }

    private synchronized boolean isSizeComputed() {
        return sizeComputed;
    }

    private synchronized void markSizeComputed() {
        sizeComputed = true;
    }

    /**
     * The date is recorded before the background delete starts, so a delete that fails or is
     * interrupted is not retried on the same day.
     */
    public void checkAndDelete() {
        if (isDeleteTried()) {
            if (PluginRely.isDebuggable()) {
                LOG.I("OpenBookAgain", "拦截，今日已经进行过尝试删除");
            }
            return;
        }

        if (!mainPageEntered) {
            if (PluginRely.isDebuggable()) {
                LOG.I("OpenBookAgain", "拦截，还未进主页不开启删除");
            }
            return;
        }

        if (!isSizeComputed()) {
            if (PluginRely.isDebuggable()) {
                LOG.I("OpenBookAgain", "拦截，还未计算过size不开启删除");
            }
            return;
        }
        markDeleteToday();
        if (useMemoryBookList()) {
            ThreadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    delete();
                }
            });
        } else {
            ThreadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    delete();
                }
            });
        }
    }

    private boolean useMemoryBookList() {
        if (BookshelfManager.getInstance().isLoaded()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the deletion synchronously on the caller's thread and skips the main-page and size
     * checks that checkAndDelete applies.
     */
    public void deleteIfNotTried() {
        if (!isDeleteTried()) {
            markDeleteToday();
            delete();
        }
    }

    private void delete() {
        long deleteBegin = System.currentTimeMillis();
        List<String> willDeleteIds;
        // The source is chosen again at run time, because the bookshelf may finish loading after
        // checkAndDelete was called.
        if (useMemoryBookList()) {
            if (PluginRely.isDebuggable()) {
                LOG.I("OpenBookAgain", "ByMemory");
            }
            willDeleteIds = getFileIdsNotOnShelf();
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.I("OpenBookAgain", "ByQuery");
            }
            willDeleteIds = queryBooksNotOnShelfByDb();
        }

        deleteBookIds(willDeleteIds);

        if (PluginRely.isDebuggable()) {
            if (willDeleteIds != null && willDeleteIds.size() > 0) {
                LOG.I("OpenBookAgain", "delete time=" + (System.currentTimeMillis() - deleteBegin));
            } else {
                LOG.I("OpenBookAgain", "没有需要删除的");
            }
        }
    }

    /**
     * Each id is a file name from bookDir. The history model found for that id is passed to
     * deleteHistoryFiles even when the lookup returns null.
     */
    private void deleteBookIds(List<String> willDeleteIds) {
        if (willDeleteIds != null && willDeleteIds.size() > 0) {
            for (String id : willDeleteIds) {
                ReadHistoryModel model = ReadHistoryManager.getInstance().getHistory("" + id);
                if (PluginRely.isDebuggable()) {
                    if (model != null) {
                        LOG.I("OpenBookAgain", "删除的书的书籍信息=" + model);
                    }
                }
                ReadBook.deleteHistoryFiles(model);
            }
        }
    }

    private File[] getBookFiles() {
        // File.listFiles returns null when the directory is missing or is not a directory, and
        // callers must handle that.
        File[] files = new File(bookDir).listFiles();
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "文件夹书籍=" + Arrays.toString(files));
        }
        return files;
    }

    private String bookDir = PATH.getBookDir() + "zyepub";

    public void computeSizeAsync() {
        if (mainPageEntered) {// 只试一次
            return;
        }

        // Set before the size check, so repeated calls (including one made while the measurement
        // is still running) return at once.
        mainPageEntered = true;
        if (!isSizeComputed()) {
            ThreadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    long s = System.currentTimeMillis();
                    // Converts bytes to MB. Example: 314572800 / 1048576 = 300 MB, which is over
                    // the limit.
                    dirSizeMb = FILE.getDirSize(new File(bookDir)) / (1024 * 1024f);
                    if (!isOverSize()) {
                        if (PluginRely.isDebuggable()) {
                            LOG.I("OpenBookAgain", "今天检查没超过，那也不用尝试删除了");
                        }
                        // Marks deletion as done for today before the size is marked as computed.
                        // A checkAndDelete call that sees the size as computed therefore also sees
                        // deletion as done.
                        markDeleteToday();// 提前结束
                    }

                    if (PluginRely.isDebuggable()) {
                        LOG.I("OpenBookAgain", "计算到size=" + dirSizeMb + "Mb");
                        LOG.I("OpenBookAgain", "check size time=" + (System.currentTimeMillis() - s));
                        LOG.I("OpenBookAgain", "是否超过大小isOverSize=" + isOverSize());
                    }
                    markSizeComputedToday();
                }
            });
        }
    }

    public List<String> getFileIdsNotOnShelf() {
        File[] files = getBookFiles();
        List<String> notOnShelfIds = BookshelfManager.getInstance().getFilesNotOnShelf(files);
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "不在书架上的id=" + Arrays.toString(notOnShelfIds.toArray()));
        }
        return notOnShelfIds;
    }

    /**
     * Returns null when the directory is missing or empty. Otherwise it returns every file name
     * that matches no shelf id as text. Example: files "12" and "37" with shelf ids [12] give
     * ["37"].
     */
    public List<String> queryBooksNotOnShelfByDb() {
        File[] files = getBookFiles();
        ArrayList<Integer> booksOnShelf = DBAdapter.getInstance().queryALLShelfBookId();
        if (files == null || files.length == 0) {
            return null;
        }

        List<String> notOnShelfList = new ArrayList<String>();
        String fileName;
        for (File file : files) {
            if (file == null)
                continue;
            fileName = file.getName();

            // When the shelf query returns null, every non-empty file name is kept for deletion.
            if (!TextUtils.isEmpty(fileName) && booksOnShelf != null) {
                for (Integer id : booksOnShelf) {
                    if (TextUtils.equals("" + id, fileName)) {
                        // Emptying the name marks the file as on the shelf, so the empty check
                        // below skips it.
                        fileName = "";
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(fileName)) {
                notOnShelfList.add(fileName);
            }
        }
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "不在书架上的id=" + Arrays.toString(notOnShelfList.toArray()));
        }
        return notOnShelfList;
    }
}
