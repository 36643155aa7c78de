package com.vellelor.cata.zyts.data;

import com.torbedor.iReader.idea.bean.IdeaItem2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The paragraph ideas fetched from the server while the app runs (HighLightIdeaLoader stores each
 * page it gets), by book, chapter and paragraph, so that a paragraph shown again is answered
 * without a request.
 */
public class IdeaStore {
    private static final IdeaStore INSTANCE = new IdeaStore();

    private final List<IdeaItem2> ideas = new ArrayList<>();

    public static IdeaStore getInstance() {
        return INSTANCE;
    }

    /** The stored ideas of the paragraph, in the order they came. */
    public synchronized ArrayList<IdeaItem2> queryIdeas(int bookId, int chapterId, Double paragraphId) {
        ArrayList<IdeaItem2> found = new ArrayList<>();
        for (IdeaItem2 idea : ideas) {
            if (matches(idea, bookId, chapterId, paragraphId)) {
                found.add(idea);
            }
        }
        return found;
    }

    /** Drops the paragraph's stored ideas; keepOwn keeps the user's own (not public) ones. */
    public synchronized void delete(int bookId, boolean keepOwn, int chapterId, Double paragraphId) {
        Iterator<IdeaItem2> iterator = ideas.iterator();
        while (iterator.hasNext()) {
            IdeaItem2 idea = iterator.next();
            if (matches(idea, bookId, chapterId, paragraphId) && !(keepOwn && !idea.isPublic)) {
                iterator.remove();
            }
        }
    }

    public synchronized void insert(ArrayList<IdeaItem2> items) {
        if (items != null) {
            ideas.addAll(items);
        }
    }

    private static boolean matches(IdeaItem2 idea, int bookId, int chapterId, Double paragraphId) {
        return idea.bookId == bookId && idea.chapterId == chapterId
                && idea.paragraphId != null && paragraphId != null
                && idea.paragraphId.doubleValue() == paragraphId.doubleValue();
    }
}
