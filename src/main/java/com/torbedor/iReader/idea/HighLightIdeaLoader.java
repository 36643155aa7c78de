/*
 * Loads and counts the ideas attached to a highlighted paragraph by combining local highlight
 * data, supplied through setIdeaSource, with pages fetched from the server. fetchIdeas posts a
 * signed request through a single ParagraphIdeaChannel. The channel's preProcess step adds the
 * user's public remarked highlights that are missing from the server list, then rewrites the
 * IdeaStore rows for that paragraph. onSuccess builds up the pages in ideaList and pushes the full
 * list into the counter cache once the last page arrives. setIdeaSource must be called before
 * hasIdea or countPrivateIdeas, because both use ideaSource without a null check.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.vellelor.cata.zyts.data.IdeaStore;
import com.vellelor.cata.zyts.data.IdeaTipManager;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.HighLightIdeaManager;
import com.torbedor.iReader.idea.bean.IdeaItem2;
import com.torbedor.iReader.idea.bean.IdeaPage;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphHighLights;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpEvent;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class HighLightIdeaLoader extends BaseIdeaLoader<BookHighLight> {

    /**
     * Ideas gathered across the pages of the latest fetch; page 1 replaces the list and later
     * pages extend it.
     */
    private ArrayList<IdeaItem2> ideaList;
    /**
     * Highlight data grouped by chapter and paragraph; it stays null until setIdeaSource is
     * called.
     */
    private HighLightIdeaManager ideaSource;
    /**
     * The request in flight, if any; success, failure or cancelRequest clears it, and each new
     * fetch first cancels the one before.
     */
    private ParagraphIdeaChannel currentRequest;

    public HighLightIdeaLoader(BookItem book, TreeSet<String> ideaVisibleModes) {
        super(book, ideaVisibleModes);
        // pendingSave is later passed to IdeaStore.delete when page 1 of a fetch arrives.
        pendingSave = false;
    }

    /**
     * Returns false when there is no source or the paragraph is unknown; otherwise the paragraph's
     * isEarliest check decides.
     */
    private boolean containsLight(int chapterId, Double paragraphId, BookHighLight light) {
        ParagraphHighLights curParagraph = null;
        if (ideaSource != null) {
            curParagraph = ideaSource.getParagraph(chapterId, paragraphId);
        }
        return curParagraph != null && curParagraph.isEarliest(light);
    }

    @Override
    protected ArrayList<LocalIdeaBean> wrapLight(int chapterId, Double paragraphId, BookHighLight light) {
        ArrayList<LocalIdeaBean> lights = null;
        if (light != null) {
            lights = new ArrayList<>();
            lights.add(light);
        }
        return lights;
    }

    @Override
    protected ArrayList<IdeaItem2> collectNewIdeas(int chapterId, Double paragraphId, BookHighLight light, ArrayList<IdeaItem2> localIdeas) {

        ArrayList<IdeaItem2> newIdeaList = null;
        String userName = Account.getInstance().getUserName();

        if (ideaSource == null || TextUtils.isEmpty(userName)) {
            return null;
        }
        ParagraphHighLights curParagraph = ideaSource.getParagraph(chapterId, paragraphId);
        if (curParagraph == null) {
            return null;
        }

        Iterator<BookHighLight> iterator = curParagraph.getLights().values().iterator();
        BookHighLight bl;
        IdeaItem2 newIdea;
        newIdeaList = new ArrayList<>();

        while (iterator.hasNext()) {
            bl = iterator.next();
            // Private highlights and highlights with empty remark text never become new ideas.
            if (!bl.isPrivate() && !TextUtils.isEmpty(bl.remark)) {
                boolean saved = false;
                if (localIdeas != null) {
                    for (int i = 0; i < localIdeas.size(); i++) {
                        IdeaItem2 idea = localIdeas.get(i);
                        // Both the user and the unique id must match, so another user's idea with
                        // the same id does not count as saved.
                        if (idea.userName.equals(userName) && idea.uniqueId.equals(bl.unique)) {
                            saved = true;
                            break;
                        }
                    }
                }
                if (!saved) {
                    // Only uniqueId is set on the new item; all other fields keep their defaults.
                    newIdea = new IdeaItem2();
                    newIdea.uniqueId = bl.unique;
                    newIdeaList.add(newIdea);
                }

            }
        }

        return newIdeaList;

    }

    @Override
    public int countIdeas(int chapterId, Double paragraphId, BookHighLight light) {
        if (!SPHelper.getInstance().isIdeaSwitchOn() || book.mBookID == 0) {
            return countLightRemark(chapterId, paragraphId, light);
        }
        return countPublicIdeas(chapterId, paragraphId, light) + (PluginRely.isLoginSuccess() ? countPrivateIdeas(chapterId, paragraphId, light) : 0);
    }

    @Override
    protected int countPrivateIdeas(int chapterId, Double paragraphId, BookHighLight light) {
        // Counts private highlights with remark text across the whole paragraph, ignoring light.
        // Example: a private one with a remark, a blank private one and a public one with a remark
        // give 1.
        ParagraphHighLights curParagraph = ideaSource.getParagraph(chapterId, paragraphId);
        int counts = 0;
        if (curParagraph == null || curParagraph.getLights() == null) {
            return counts;
        }

        BookHighLight bl;

        for (Map.Entry<Long, BookHighLight> iterator : curParagraph.getLights().entrySet()) {
            bl = iterator.getValue();
            if (bl.isPrivate() && !TextUtils.isEmpty(bl.remark)) {
                counts++;
            }
        }
        return counts;
    }

    @Override
    protected int countLightRemark(int chapterId, Double paragraphId, BookHighLight light) {
        return light != null && !TextUtils.isEmpty(light.remark) ? 1 : 0;
    }

    @Override
    protected int cachedCount(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> cache, int chapterId, Double paragraphId, BookHighLight light) {
        if (cache == null) return 0;

        Integer count = null;
        ConcurrentHashMap<Double, Integer> paragraphs = cache.get(chapterId);

        if (paragraphs != null) {
            count = paragraphs.get(paragraphId.doubleValue());
        }
        return count != null ? count : 0;
    }

    @Override
    protected ArrayList<IdeaItem2> loadIdeas(int chapterId, Double paragraphId, BookHighLight light) {
        // A highlight carrying an idea replaces the given paragraph id with its own, and the query
        // then runs only if this highlight is the earliest one there; otherwise the method returns
        // null.
        if (light != null && light.mIdea != null) {
            paragraphId = light.mIdea.paragraphId;

            if (!containsLight(chapterId, paragraphId, light)) {
                return null;
            }
        }
        return IdeaStore.getInstance().queryIdeas(book.mBookID, chapterId, paragraphId);
    }

    @Override
    protected String keyOf(int chapterId, Double paragraphId, BookHighLight light, int pageIndex, int pageSize) {
        // BigDecimal(double) prints the exact binary value without a trailing ".0", so 3.0 gives
        // "3" and 0.5 gives "0.5"; the other arguments are ignored.
        return String.valueOf(new BigDecimal(paragraphId.doubleValue()));
    }

    public void setIdeaSource(HighLightIdeaManager source) {
        ideaSource = source;
    }

    @Override
    protected boolean hasIdea(int chapterId, Double paragraphId, String uniqueId) {
        return ideaSource.findByUnique(chapterId, paragraphId, uniqueId) != null;
    }

    @Override
    public void reset() {
        // After the base reset, any request in flight is also cancelled and forgotten.
        super.reset();
        cancelRequest();
    }

    @Override
    protected String getCountUrl() {
        return URL.URL_IDEA_NUM_PARAGRAPH;
    }

    @Override
    protected String getListUrl() {
        return URL.URL_IDEA_LIST_PARAGRAPH_V720;
    }

    @Override
    protected String getSecondaryUrl() {
        // Paragraph ideas have no secondary list endpoint.
        return null;
    }

    public void cancelRequest() {
        // With no request in flight this does nothing, so repeated calls are harmless.
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
    }

    @Override
    public void fetchIdeas(final int chapterId, final Double paragraphId, final BookHighLight light, final int page, final int pageSize, String uuids, final IdeaManager.IdeaListCallback listener) {
        // Without a book id, the listener at once gets a successful, empty last page and no
        // request is sent.
        if (book == null || book.mBookID == 0) {
            if (listener != null) {
                listener.onIdeasLoaded(true, null, page, 0, true);
            }
            return;
        }
        cancelRequest();
        currentRequest = new ParagraphIdeaChannel(book.mBookID, chapterId, paragraphId);
        currentRequest.setCallback(new IdeaCallback<IdeaPage>() {

            @Override
            public IdeaResult<IdeaPage> preProcess(IdeaResult<IdeaPage> origin) {
                // Runs on the event thread before onSuccess. When the server list is null, the
                // page's ideas are replaced by newOnes; otherwise newOnes, if any, are appended to
                // the server list.
                ArrayList<IdeaItem2> newOnes = collectNewIdeas(chapterId, paragraphId, light, origin.data.getIdeas());
                if (origin.data.getIdeas() == null) {
                    origin.data.setIdeas(newOnes);
                } else if (newOnes != null) {
                    origin.data.getIdeas().addAll(newOnes);
                }
                IdeaTipManager.getInstance().setShowTip(false);

                // Page 1 first deletes the stored rows for this paragraph, so a new fetch does not
                // pile onto rows from an earlier one; every page's merged list is then inserted.
                if (page == 1) {
                    IdeaStore.getInstance().delete(book.mBookID, pendingSave, chapterId, paragraphId);
                }
                IdeaStore.getInstance().insert(buildLocalIdeas(chapterId, paragraphId, origin.data.getIdeas()));
                return origin;
            }

            @Override
            public void onSuccess(IdeaResult<IdeaPage> param) {
                // Page 1 replaces ideaList with its own list, which may be null; later pages
                // append to it and create it if needed.
                if (page == 1) {
                    ideaList = param.data.getIdeas();
                } else {
                    if (ideaList == null) {
                        ideaList = new ArrayList<IdeaItem2>();
                    }
                    if (param.data.getIdeas() != null) {
                        ideaList.addAll(param.data.getIdeas());
                    }
                }

                HashMap<Double, ArrayList<IdeaItem2>> cache = new HashMap<>();
                cache.put(paragraphId, ideaList);

                // The cache gets the accumulated list only on the last page. Example: with
                // pageSize 20 and a total of 45, page 2 gives 40 < 45, so nothing happens; page 3
                // gives 60 >= 45, so the cache is updated. A total of 0 makes page 1 the last.
                if (page * pageSize >= param.data.getTotalCount()) {
                    counter.updateCache(chapterId, cache, param.data.getTotalCount());
                }
                boolean lastPage = page * pageSize >= param.data.getTotalCount();
                if (listener != null) {
                    // The listener gets only this page's ideas, built by buildIdeas, not the
                    // accumulated ideaList.
                    listener.onIdeasLoaded(true, buildIdeas(chapterId, paragraphId, light, param.data.getIdeas()), page, param.data.getTotalCount(), lastPage);
                }
                currentRequest = null;
            }

            @Override
            public void onFail(int code, String msg) {
                if (listener != null) {
                    listener.onIdeasLoaded(false, null, page, 0, false);
                }
                currentRequest = null;
            }

            @Override
            public void onHttpEvent(HttpEvent event, int eventCode, Object param) {

            }
        });

        // The value field is the paragraph id string from keyOf.
        String sentence = keyOf(chapterId, paragraphId, light, page, pageSize);
        Map<String, String> params = new HashMap<>();
        params.put("bookId", book.mBookID + "");
        params.put("chapterId", chapterId + "");
        params.put("value", sentence);
        params.put("usr", Account.getInstance().getUserName());
        // The map is built only so PluginRely.addSignParam can fill it; only its timestamp and
        // sign entries are read back into the body below.
        PluginRely.addSignParam(params);

        // The POST body is assembled by hand in form style, and uuids is sent only with page 1.
        StringBuffer buffer = new StringBuffer();
        buffer.append("bookId=" + book.mBookID);
        buffer.append("&usr=" + Account.getInstance().getUserName());
        buffer.append("&chapterId=" + chapterId);
        buffer.append("&size=" + pageSize);
        buffer.append("&value=" + sentence);
        buffer.append("&page=" + page);
        buffer.append("&timestamp=" + params.get("timestamp"));
        buffer.append("&sign=" + params.get("sign"));
        if (page == 1) {
            buffer.append("&uuids=" + uuids);
        }

        try {
            LOG.I("GZGZ_Idea", "段落想法url=" + URL.appendURLParam(getListUrl()) + buffer.toString());
            // Every Java platform supports UTF-8, so the catch exists only to satisfy the checked
            // exception.
            currentRequest.post(URL.appendURLParam(getListUrl()), buffer.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
