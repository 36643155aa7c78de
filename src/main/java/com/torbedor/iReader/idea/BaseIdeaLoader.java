package com.torbedor.iReader.idea;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.IdeaItem2;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ideas of one kind of place in a book (T: what the reader points at, e.g. a highlight):
 * its own ideas (wrapLight) and those fetched from the server page by page (fetchIdeas, kept in
 * IdeaStore), and the public idea counts per chapter and paragraph (counter, filled by
 * IdeaCounter or the count request of the chapter). Ideas whose key waits to be synced again
 * (pendingKeys: removed on this device) are not shown.
 */
public abstract class BaseIdeaLoader<T extends LocalIdeaBean> {

    protected BookItem book;
    protected final TreeSet<String> pendingKeys;
    /** Passed to IdeaStore.delete when page 1 arrives: keep the user's own ideas stored. */
    protected boolean pendingSave = true;
    protected final IdeaCounter.Counts counter = new IdeaCounter.Counts();
    protected boolean syncEnabled = true;

    protected BaseIdeaLoader(BookItem book, TreeSet<String> pendingKeys) {
        this.book = book;
        this.pendingKeys = pendingKeys;
    }

    protected abstract ArrayList<LocalIdeaBean> wrapLight(int chapterId, Double paragraphId, T light);

    protected abstract ArrayList<IdeaItem2> collectNewIdeas(int chapterId, Double paragraphId, T light, ArrayList<IdeaItem2> localIdeas);

    public abstract int countIdeas(int chapterId, Double paragraphId, T light);

    protected abstract int countPrivateIdeas(int chapterId, Double paragraphId, T light);

    protected abstract int countLightRemark(int chapterId, Double paragraphId, T light);

    protected abstract int cachedCount(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> cache, int chapterId, Double paragraphId, T light);

    protected abstract ArrayList<IdeaItem2> loadIdeas(int chapterId, Double paragraphId, T light);

    protected abstract String keyOf(int chapterId, Double paragraphId, T light, int pageIndex, int pageSize);

    protected abstract boolean hasIdea(int chapterId, Double paragraphId, String uniqueId);

    protected abstract String getCountUrl();

    protected abstract String getListUrl();

    /** The chapter-wide count list of this kind, when it has its own (else null). */
    protected abstract String getSecondaryUrl();

    public abstract void fetchIdeas(int chapterId, Double paragraphId, T light, int page, int pageSize, String uuids, IdeaManager.IdeaListCallback listener);

    /** The ideas shown at the place: its own, as the stored server ideas name them. */
    public ArrayList<IdeaItem> getIdeas(int chapterId, Double paragraphId, T light) {
        return buildIdeas(chapterId, paragraphId, light, loadIdeas(chapterId, paragraphId, light));
    }

    /**
     * The place's own ideas to show beside the server's: those not waiting to be synced again. The
     * server's items (IdeaItem2) name ideas by key only; a key that this book holds is shown
     * through its own idea.
     */
    protected ArrayList<IdeaItem> buildIdeas(int chapterId, Double paragraphId, T light, ArrayList<IdeaItem2> serverIdeas) {
        ArrayList<IdeaItem> ideas = new ArrayList<>();
        ArrayList<LocalIdeaBean> own = wrapLight(chapterId, paragraphId, light);
        if (own != null) {
            for (LocalIdeaBean idea : own) {
                if (pendingKeys == null || !pendingKeys.contains(idea.unique)) {
                    ideas.add(idea);
                }
            }
        }
        return ideas;
    }

    /** The fetched ideas stamped with the book, chapter and paragraph they belong to, to store. */
    protected ArrayList<IdeaItem2> buildLocalIdeas(int chapterId, Double paragraphId, ArrayList<IdeaItem2> ideas) {
        ArrayList<IdeaItem2> local = new ArrayList<>();
        if (ideas == null) {
            return local;
        }
        for (IdeaItem2 idea : ideas) {
            idea.bookId = book.mBookID;
            idea.chapterId = chapterId;
            idea.paragraphId = paragraphId;
            local.add(idea);
        }
        return local;
    }

    protected int countPublicIdeas(int chapterId, Double paragraphId, T light) {
        return cachedCount(counter.getCounts(), chapterId, paragraphId, light);
    }

    public IdeaCounter.Counts getCounter() {
        return counter;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    /** Forgets the counts; the book is closed or its ideas are loaded anew. */
    public void reset() {
        counter.clear();
    }

    /**
     * Fetches the chapter-wide counts of this kind from its own list (getSecondaryUrl) into the
     * counter; kinds without one are counted through IdeaCounter only.
     */
    public void fetchChapterIdeas(final int chapterId, final IdeaManager.IdeaIdsCallback callback) {
        String url = getSecondaryUrl();
        if (url == null || !syncEnabled || book == null || book.mBookID == 0) {
            return;
        }
        IdeaCountChannel request = new IdeaCountChannel(book.mBookID, chapterId);
        request.setCallback(new IdeaCallback<com.torbedor.iReader.idea.bean.IdeaCountResult>() {
            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onIdsLoaded(false, null);
                }
            }

            @Override
            public void onSuccess(IdeaResult<com.torbedor.iReader.idea.bean.IdeaCountResult> result) {
                if (result.data != null && result.data.getCountMap() != null) {
                    counter.updateCache(chapterId, result.data.getCountMap(), result.data.getTotal());
                }
                if (callback != null) {
                    callback.onIdsLoaded(true, new ArrayList<Integer>());
                }
            }

            @Override
            public IdeaResult<com.torbedor.iReader.idea.bean.IdeaCountResult> preProcess(IdeaResult<com.torbedor.iReader.idea.bean.IdeaCountResult> result) {
                return result;
            }

            @Override
            public void onHttpEvent(com.torbedor.net.HttpEvent event, int code, Object data) {
            }
        });
        request.get(URL.appendURLParam(url + "?bookId=" + book.mBookID + "&chapterId=" + chapterId));
    }
}
