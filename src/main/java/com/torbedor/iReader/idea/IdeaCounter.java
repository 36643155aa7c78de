package com.torbedor.iReader.idea;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.IdeaCountResult;
import com.torbedor.iReader.idea.bean.IdeaItem2;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.HttpEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches how many public ideas each paragraph of a chapter has (URL_IDEA_NUM_PARAGRAPH) into a
 * loader's Counts (IdeaManager.loadChapterIdeas). One request at a time; asking for
 * DEFAULT_CHAPTER (no chapter) only drops the request in flight.
 */
public class IdeaCounter {
    public static final int DEFAULT_CHAPTER = 0;

    private final BookItem book;
    private boolean syncEnabled = true;
    private IdeaCountChannel request;

    public IdeaCounter(BookItem book) {
        this.book = book;
    }

    /** With sync off (ideas switched off in the settings) nothing is fetched. */
    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    /**
     * Fetches the counts of chapter chapterId into counts, unless they are there already (force:
     * fetch anyway). The callback hears of the paragraphs fetched (their count per paragraph) when
     * notify, or of failure.
     */
    public void fetchChapter(final Counts counts, final int chapterId, boolean force,
                             final IdeaManager.IdeaIdsCallback callback, final boolean notify) {
        cancel();
        if (chapterId == DEFAULT_CHAPTER || !syncEnabled || book == null || book.mBookID == 0 || counts == null) {
            return;
        }
        if (!force && counts.getCounts().containsKey(chapterId)) {
            return;
        }
        request = new IdeaCountChannel(book.mBookID, chapterId);
        request.setCallback(new IdeaCallback<IdeaCountResult>() {
            @Override
            public void onFail(int code, String message) {
                request = null;
                if (notify && callback != null) {
                    callback.onIdsLoaded(false, null);
                }
            }

            @Override
            public void onSuccess(IdeaResult<IdeaCountResult> result) {
                request = null;
                ArrayList<Integer> paragraphCounts = new ArrayList<>();
                HashMap<Double, ArrayList<IdeaItem2>> map = result.data == null ? null : result.data.getCountMap();
                if (map != null) {
                    counts.updateCache(chapterId, map, result.data.getTotal());
                    for (ArrayList<IdeaItem2> ideas : map.values()) {
                        paragraphCounts.add(ideas.size());
                    }
                }
                if (notify && callback != null) {
                    callback.onIdsLoaded(true, paragraphCounts);
                }
            }

            @Override
            public IdeaResult<IdeaCountResult> preProcess(IdeaResult<IdeaCountResult> result) {
                return result;
            }

            @Override
            public void onHttpEvent(HttpEvent event, int code, Object data) {
            }
        });
        request.get(URL.appendURLParam(URL.URL_IDEA_NUM_PARAGRAPH + "?bookId=" + book.mBookID + "&chapterId=" + chapterId));
    }

    /** Drops the request in flight; the book is being closed. */
    public void release(int bookId) {
        cancel();
    }

    private void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    /** The public idea count of each paragraph, by chapter and paragraph id. */
    public static class Counts {
        private final ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> counts = new ConcurrentHashMap<>();

        public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> getCounts() {
            return counts;
        }

        /**
         * Takes the ideas fetched for paragraphs of a chapter: each paragraph counts its ideas, a
         * single paragraph the total the server gave (all its pages).
         */
        public void updateCache(int chapterId, HashMap<Double, ArrayList<IdeaItem2>> ideas, int total) {
            ConcurrentHashMap<Double, Integer> chapter = chapter(chapterId);
            for (Map.Entry<Double, ArrayList<IdeaItem2>> entry : ideas.entrySet()) {
                int count = ideas.size() == 1 ? total : (entry.getValue() == null ? 0 : entry.getValue().size());
                chapter.put(entry.getKey(), count);
            }
        }

        /** One public idea of the paragraph was published (or, isDelete, removed). */
        public void update(int chapterId, double paragraphId, boolean isDelete) {
            ConcurrentHashMap<Double, Integer> chapter = chapter(chapterId);
            Integer count = chapter.get(paragraphId);
            int value = (count == null ? 0 : count) + (isDelete ? -1 : 1);
            chapter.put(paragraphId, Math.max(0, value));
        }

        public void clear() {
            counts.clear();
        }

        private ConcurrentHashMap<Double, Integer> chapter(int chapterId) {
            ConcurrentHashMap<Double, Integer> chapter = counts.get(chapterId);
            if (chapter == null) {
                chapter = new ConcurrentHashMap<>();
                counts.put(chapterId, chapter);
            }
            return chapter;
        }
    }
}
