/*
 * Reads the current user's history entries on a worker thread, filters them by tag or search text,
 * inserts date header rows, and hands the result to the Callback on the main thread; deletes run
 * the same way. filter and group are static and touch only the entries' uiType and position, so
 * they can be run with a fixed now. Each call starts its own thread, so the results of two loads
 * can arrive in either order; the tag passed back lets the caller tell them apart.
 */
package com.torbedor.iReader.read.history.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.app.UserNameCache;
import com.vellelor.cata.zyts.history.ReadHistoryManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Loads the current user's reading history for the history page, filtered by a tag ("全部",
 * "阅读", "漫画", "听书") or, for any other text, by a search word in the title, and grouped under
 * sticky date headers (uiType 4) above the entries (uiType 3). Loads and deletes run off the main
 * thread; the callback is called on the main thread.
 */
public class ReadHistoryDataModel {
    public static final String TAG_ALL = "全部";
    public static final String TAG_READ = "阅读";
    public static final String TAG_COMIC = "漫画";
    public static final String TAG_LISTEN = "听书";

    public static final String HEADER_TODAY = "今天";
    public static final String HEADER_WEEK = "最近一周";
    public static final String HEADER_EARLIER = "更早";

    private final Callback callback;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread created the
     * model.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onHistoryLoaded(String tag, List<ReadHistoryModel> list);

        void onDeleted(Set<ReadHistoryModel> set);
    }

    public ReadHistoryDataModel(Callback callback) {
        this.callback = callback;
    }

    public void loadByTag(final String tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null cached user name is queried as the empty string.
                String user = UserNameCache.getCachedUserName();
                List<ReadHistoryModel> all = ReadHistoryManager.getInstance().queryByUser(user == null ? "" : user);
                final List<ReadHistoryModel> list = group(filter(all, tag), System.currentTimeMillis());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onHistoryLoaded(tag, list);
                    }
                });
            }
        }, "read-history-load").start();
    }

    public void delete(final Set<ReadHistoryModel> set) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The manager gets a list copied from the set; the callback receives the original
                // set.
                ReadHistoryManager.getInstance().delete(new ArrayList<>(set));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDeleted(set);
                    }
                });
            }
        }, "read-history-delete").start();
    }

    /** The entries that tag keeps: a tag keeps its kind of book, other text the titles that hold it. */
    static List<ReadHistoryModel> filter(List<ReadHistoryModel> all, String tag) {
        List<ReadHistoryModel> result = new ArrayList<>();
        if (all == null) {
            return result;
        }
        for (ReadHistoryModel model : all) {
            boolean keep;
            // An empty or null tag keeps every entry, as TAG_ALL does.
            if (TextUtils.isEmpty(tag) || TAG_ALL.equals(tag)) {
                keep = true;
            } else if (TAG_READ.equals(tag)) {
                // TAG_READ keeps entries that are neither listening entries nor cartoon types.
                keep = !model.isTingOrAlbum() && !com.torbedor.iReader.cartoon.CartoonHelper.isCartoon(model.type);
            } else if (TAG_COMIC.equals(tag)) {
                keep = com.torbedor.iReader.cartoon.CartoonHelper.isCartoon(model.type);
            } else if (TAG_LISTEN.equals(tag)) {
                keep = model.isTingOrAlbum();
            } else {
                // Any other text acts as a search: an entry stays if its bookName or kocValue
                // contains the text, matching case exactly.
                keep = (model.bookName != null && model.bookName.contains(tag))
                        || (model.kocValue != null && model.kocValue.contains(tag));
            }
            if (keep) {
                result.add(model);
            }
        }
        return result;
    }

    /** Puts a header row before the first entry of each period (entries come newest first). */
    static List<ReadHistoryModel> group(List<ReadHistoryModel> models, long now) {
        // today is midnight at the start of now's day in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();
        // Six days back, so today and the six days before it count as the week. With today at
        // midnight T, an entry at T minus 3 days goes under HEADER_WEEK and one at T minus 7 days
        // under HEADER_EARLIER.
        long weekStart = today - 6L * 24 * 60 * 60 * 1000;
        List<ReadHistoryModel> result = new ArrayList<>();
        String lastHeader = null;
        int position = 0;
        for (ReadHistoryModel model : models) {
            String header = model.updateTime >= today ? HEADER_TODAY
                    : model.updateTime >= weekStart ? HEADER_WEEK : HEADER_EARLIER;
            // A header is added whenever the period differs from the previous entry's, so entries
            // that are not newest first can repeat a header.
            if (!header.equals(lastHeader)) {
                ReadHistoryModel headerRow = new ReadHistoryModel();
                // Header rows are new models that carry only uiType 4 and the period text in
                // bookName.
                headerRow.uiType = 4;
                headerRow.bookName = header;
                result.add(headerRow);
                lastHeader = header;
            }
            model.uiType = 3;
            // position counts entries only, not headers, starting from 0.
            model.position = String.valueOf(position++);
            result.add(model);
        }
        return result;
    }
}
