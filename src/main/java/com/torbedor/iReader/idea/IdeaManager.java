/*
 * Per-book entry point for reader ideas and highlights. The constructor wires three local stores
 * (highlight, percent, paragraph), two loaders, a counter and an uploader; callers then save,
 * delete, look up or back up ideas through it, and most methods forward to one of those parts. A
 * single TreeSet of highlight keys is shared by reference with both loaders, so changes made here
 * are visible to them. release() nulls the fields, after which only the null-checking lookups
 * return null, 0 or false instead of throwing.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.vellelor.cata.zyts.cloud.AlreBexHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.HighLightIdeaManager;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphHighLights;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaStore;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.TreeSet;

public class IdeaManager {

    private static final String TAG = "IdeaManager";

    private BookItem book;
    private IdeaUploader uploader;
    private HighLightIdeaManager highlightStore;
    private PercentIdeaManager percentStore;
    private ParagraphIdeaStore paragraphStore;
    private HighLightIdeaLoader ideaFetcher;
    private IdeaLoader ideaLoader;
    private IdeaCounter ideaCounter;
    /**
     * Kept sorted and without duplicates; deleteHighlightLocally and replaceIdeas add keys,
     * removeHighlight removes them.
     */
    private TreeSet<String> pendingHighlightKeys = new TreeSet<String>();

    /**
     * Both loaders show highlights, so both get the pending highlight keys here, and release()
     * later nulls the fields in this class.
     */
    public IdeaManager(BookItem bookItem) {
        this.book = bookItem;
        uploader = new IdeaUploader(bookItem);
        highlightStore = new HighLightIdeaManager(bookItem);
        percentStore = new PercentIdeaManager(bookItem);
        paragraphStore = new ParagraphIdeaStore(bookItem);
        ideaLoader = new IdeaLoader(bookItem, pendingHighlightKeys);
        ideaLoader.setPercentStore(percentStore);
        ideaFetcher = new HighLightIdeaLoader(bookItem, pendingHighlightKeys);
        ideaFetcher.setIdeaSource(highlightStore);
        ideaCounter = new IdeaCounter(book);
    }

    /** Stores the highlight locally (building its unique key if missing) and clears its pending key. */
    public void removeHighlight(BookHighLight bookHighLight) {
        if (bookHighLight == null) {
            return;
        }
        if (TextUtils.isEmpty(bookHighLight.unique)) {
            String bookFprint = AlreBexHelper.getBookFingerprint(book);
            bookHighLight.unique = AlreBexHelper.buildTimestampKey(
                    bookFprint, bookHighLight.positionS, bookHighLight.positionE);
        }
        highlightStore.add(bookHighLight);
        pendingHighlightKeys.remove(bookHighLight.unique);
    }

    public void backupHighlight(BookHighLight bookHighLight, IdeaUploader.UploadCallback uploadCallback) {
        uploader.backup(bookHighLight, uploadCallback);
    }

    public void deleteIdea(LocalIdeaBean localIdeaBean, boolean deleteFlag, IdeaUploader.UploadCallback uploadCallback) {
        if (localIdeaBean == null) {
            return;
        }
        LOG.I(TAG, "uploadDel " + localIdeaBean.getRemark());
        // The counter is updated only when deleteFlag is false and the idea has a remark;
        // uploader.delete also returns early on an empty remark, so remark-less ideas are never
        // sent.
        if (!deleteFlag && !TextUtils.isEmpty(localIdeaBean.remark)) {
            updateSyncState(localIdeaBean, false);
        }
        uploader.delete(localIdeaBean, uploadCallback);
    }

    public void backupIdea(LocalIdeaBean localIdeaBean, boolean deleteFlag, IdeaUploader.UploadCallback uploadCallback) {
        if (localIdeaBean == null) {
            return;
        }
        // Backup additionally requires the idea to be non-private before the counter is updated,
        // with true here versus false in deleteIdea.
        if (!deleteFlag && !localIdeaBean.isPrivate() && !TextUtils.isEmpty(localIdeaBean.remark)) {
            updateSyncState(localIdeaBean, true);
        }
        // A highlight is stored locally first; it goes on to the upload only when its mIdea exists
        // with a non-zero chapterId, otherwise it stays local only.
        if (localIdeaBean instanceof BookHighLight) {
            BookHighLight bookHighLight = (BookHighLight) localIdeaBean;
            removeHighlight(bookHighLight);
            ParagraphIdeaBean paragraphIdeaBean = bookHighLight.mIdea;
            if (paragraphIdeaBean == null || paragraphIdeaBean.chapterId == 0) {
                return;
            }
        }
        // uploader.backup drops TYPE_HIGHLIGHT ideas and ideas without a remark, so reaching this
        // call does not guarantee a request.
        uploader.backup(localIdeaBean, uploadCallback);
    }

    public void savePercentIdea(PercentIdeaBean percentIdeaBean) {
        percentStore.add(percentIdeaBean);
    }

    public void deletePercentIdea(PercentIdeaBean percentIdeaBean) {
        percentStore.delete(percentIdeaBean);
    }

    public BookHighLight findHighlight(long localIdeaId) {
        // Returns null after release() instead of throwing.
        return highlightStore == null ? null : highlightStore.findById(localIdeaId);
    }

    public BookHighLight findParagraphIdea(long paragraphIdeaId) {
        return paragraphStore == null ? null : paragraphStore.findById(paragraphIdeaId);
    }

    public ArrayList<IdeaItem> getIdeas(int chapterId, double paragraphStart, BookHighLight bookHighLight) {
        return ideaFetcher.getIdeas(chapterId, paragraphStart, bookHighLight);
    }

    /** Tears down all stores and loaders; the manager must not be used afterwards. */
    public void release(int bookId) {
        // Runs while counter and fetcher still exist, using the default chapter and no callback;
        // moving it below the nulling would throw.
        loadChapterIdeas(IdeaCounter.DEFAULT_CHAPTER, null);
        ideaCounter.release(bookId);
        ideaFetcher.reset();
        book = null;
        uploader = null;
        ideaFetcher = null;
        highlightStore = null;
        paragraphStore = null;
        percentStore = null;
        pendingHighlightKeys = null;
        ideaCounter = null;
    }

    public int getIdeaType(int chapterId, double paragraphStart) {
        // Throws if called after release(), since highlightStore is not null-checked here.
        ParagraphHighLights paragraph = highlightStore.getParagraph(chapterId, paragraphStart);
        // With no paragraph at this chapter and start, TYPE_DEFAULT is returned; otherwise the
        // paragraph's privacy state.
        return paragraph == null ? IdeaKeys.TYPE_DEFAULT : paragraph.getPrivacyState();
    }

    public String getIdeaContent(int chapterId, double paragraphStart) {
        ParagraphHighLights paragraph = highlightStore.getParagraph(chapterId, paragraphStart);
        // Returns null when no paragraph exists; otherwise the paragraph's remarks joined into one
        // string.
        return paragraph == null ? null : paragraph.joinRemarks();
    }

    public int getIdeaCount(int chapterId, double startPercentage, BookHighLight bookHighLight) {
        // Returns 0 after release() instead of throwing.
        return ideaFetcher == null ? 0 : ideaFetcher.countIdeas(chapterId, startPercentage, bookHighLight);
    }

    public void deleteHighlightLocally(BookHighLight bookHighLight) {
        highlightStore.delete(bookHighLight);
        // The key is added after the store delete; removeHighlight later removes the same key when
        // the highlight is stored again.
        pendingHighlightKeys.add(bookHighLight.unique);
    }

    public void syncIdeas(boolean releaseSelf) {
        // Only a false argument cancels the fetcher's request; true does nothing.
        if (!releaseSelf) {
            ideaFetcher.cancelRequest();
        }
    }

    public void loadChapterIdeas(int chapterId, IdeaManager.IdeaIdsCallback ideaIdsCallback) {
        // Passes the fetcher's counter, so the counter and fetcher must both be live.
        ideaCounter.fetchChapter(ideaFetcher.getCounter(), chapterId, false, ideaIdsCallback, true);
    }

    public void dropHighlight(BookHighLight bookHighLight) {
        removeHighlight(bookHighLight);
    }

    public void updateSyncState(LocalIdeaBean localIdeaBean, boolean isDelete) {
        if (localIdeaBean == null) {
            return;
        }
        // Only non-percent ideas update the counter, keyed by chapter id and group id.
        if (!localIdeaBean.isPercent()) {
            ideaFetcher.getCounter().update(localIdeaBean.getChapterId(), localIdeaBean.getGroupId(), isDelete);
        }
    }

    public void clearAll() {
        // The highlight and percent stores are reloaded through load(), while the paragraph store
        // is only cleared.
        highlightStore.load();
        percentStore.load();
        paragraphStore.clear();
    }

    public boolean hasIdeas(int chapterId, int paragraphId) {
        // Without a successful login this always reports no ideas, whatever the store holds.
        if (!PluginRely.isLoginSuccess()) {
            return false;
        }
        // The int paragraph id is widened for lookup, so 3 is looked up as 3.0; after release()
        // the null store gives false.
        ParagraphHighLights paragraph = highlightStore == null ? null : highlightStore.getParagraph(chapterId, (double) paragraphId);
        return paragraph != null && paragraph.countIdeas() > 0;
    }

    public void fetchIdeas(int chapterId, double paragraphStart, BookHighLight bookHighLight,
                           int skip, int size, String type, IdeaManager.IdeaListCallback ideaListCallback) {
        ideaFetcher.fetchIdeas(chapterId, paragraphStart, bookHighLight, skip, size, type, ideaListCallback);
    }

    public void fetchIdeasStub(int start, double paragraphStart, double paragraphEnd, int pageSize,
                               int skip, String chapterIds, IdeaManager.IdeaListCallback ideaListCallback) {
    }

    public void setSyncEnabled(boolean syncEnabled) {
        ideaFetcher.setSyncEnabled(syncEnabled);
        ideaCounter.setSyncEnabled(syncEnabled);
    }

    public void fetchChapterIdeas(int chapterId, IdeaManager.IdeaIdsCallback ideaIdsCallback) {
        // The fetcher is asked first, then the counter fetch runs with the same callback, so the
        // callback may be invoked by both.
        ideaFetcher.fetchChapterIdeas(chapterId, ideaIdsCallback);
        loadChapterIdeas(chapterId, ideaIdsCallback);
    }

    public void updatePercentIdea(PercentIdeaBean percentIdeaBean, int token) {
        percentStore.update(percentIdeaBean, token);
    }

    public void replaceIdeas(ArrayList<LocalIdeaBean> ideas) {
        // The stores are emptied, but the given ideas are not added back. Each highlight is only
        // recorded as a pending key, which both loaders read.
        highlightStore.clear();
        percentStore.clear();
        for (int i = 0; i < ideas.size(); i++) {
            LocalIdeaBean localIdeaBean = ideas.get(i);
            if (localIdeaBean instanceof BookHighLight) {
                pendingHighlightKeys.add(localIdeaBean.getUnique());
            }
            if (!localIdeaBean.isPrivate() && !TextUtils.isEmpty(localIdeaBean.remark)) {
                updateSyncState(localIdeaBean, false);
            }
        }
    }

    public ArrayList<IdeaItem> getIdeasInRange(int chapterId, double paragraphStart, double rangeEnd) {
        // loadRange takes the range end before the paragraph start, the reverse of this method's
        // parameter order.
        return ideaLoader.loadRange(chapterId, rangeEnd, paragraphStart);
    }

    public int countIdeas(int chapterId, double paragraphStart, double paragraphEnd) {
        return 0;
    }

    // ── Nested callback interfaces ────────────────────────────────────────────

    public interface IdeaIdsCallback {
        void onIdsLoaded(boolean success, ArrayList<Integer> ideaIds);
    }

    public interface IdeaListCallback {
        /**
         * Reports whether loading succeeded, the ideas, the total count, the page index and
         * whether more pages remain.
         */
        void onIdeasLoaded(boolean success, ArrayList<IdeaItem> ideas, int totalCount, int pageIndex, boolean hasMore);
    }
}
