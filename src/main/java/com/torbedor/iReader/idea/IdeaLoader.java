package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.ParagraphHighLights;
import com.torbedor.iReader.idea.bean.PercentIdeaManager;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * The book's own ideas (highlights with a remark) on the paragraphs of a chapter between two
 * paragraph ids (IdeaManager.getIdeasInRange), leaving out those whose key waits to be synced
 * again (pendingKeys: removed locally).
 */
public class IdeaLoader {
    private final BookItem book;
    private final TreeSet<String> pendingKeys;
    private PercentIdeaManager percentStore;

    public IdeaLoader(BookItem book, TreeSet<String> pendingKeys) {
        this.book = book;
        this.pendingKeys = pendingKeys;
    }

    /** The percent ideas of the book (IdeaManager keeps them; a paragraph range holds none of them). */
    public void setPercentStore(PercentIdeaManager percentStore) {
        this.percentStore = percentStore;
    }

    /** Ideas on paragraphs from paragraphStart to rangeEnd (both included) of the chapter. */
    public ArrayList<IdeaItem> loadRange(int chapterId, double rangeEnd, double paragraphStart) {
        ArrayList<IdeaItem> ideas = new ArrayList<>();
        HashMap<Double, ParagraphHighLights> chapter = DBAdapter.getInstance().queryHighLightMap(book.mID).get(chapterId);
        if (chapter == null) {
            return ideas;
        }
        for (Map.Entry<Double, ParagraphHighLights> entry : chapter.entrySet()) {
            double paragraphId = entry.getKey();
            if (paragraphId < paragraphStart || paragraphId > rangeEnd) {
                continue;
            }
            for (BookHighLight light : entry.getValue().getLights().values()) {
                if (!TextUtils.isEmpty(light.remark) && (pendingKeys == null || !pendingKeys.contains(light.unique))) {
                    ideas.add(light);
                }
            }
        }
        return ideas;
    }
}
