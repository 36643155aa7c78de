/*
 * Parses an idea query response into a ChapterIdeaSet for one book. parseResponse creates the
 * result first, then fills per-chapter paragraph counts from the chapter_counts object and idea
 * items from the data object. Both helpers also record chapter ids on that shared result, so they
 * only work after it is set. Every parsed idea is stamped with the parser's book id and author
 * flag.
 */
package com.torbedor.iReader.idea;

import com.torbedor.iReader.idea.bean.ChapterIdeaItem;
import com.torbedor.iReader.idea.bean.ChapterIdeaSet;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdeaJsonParser extends JsonHttpChannel<ChapterIdeaSet> {

    private BookItem book;
    /**
     * Created anew by each parseResponse call and read by both helpers; a later parse replaces the
     * previous set.
     */
    private ChapterIdeaSet result;
    private boolean isAuthor;

    public IdeaJsonParser(BookItem bookItem, boolean isAuthor) {
        this.book = bookItem;
        this.isAuthor = isAuthor;
    }

    /**
     * Builds a map of chapter id to (paragraph position to count). Example: {"12":{"0.5":3,"x":1}}
     * yields {12:{0.5:3}}, and {"7":"4"} yields {7:{}} because a value that is not an object gets
     * an empty map.
     */
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> parseChapterCounts(JSONObject response) throws JSONException {
        ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> chapterCounts = new ConcurrentHashMap<>();
        // Required: if chapter_counts is absent, getJSONObject throws and the whole parse fails.
        JSONObject countsObject = response.getJSONObject(IdeaKeys.CHAPTER_COUNTS);
        Iterator<String> chapterKeys = countsObject.keys();
        while (chapterKeys.hasNext()) {
            String chapterKey = chapterKeys.next();
            String chapterValue = countsObject.optString(chapterKey);
            int chapterId;
            try {
                chapterId = Integer.parseInt(chapterKey);
                // A non-integer chapter key jumps to continue before addChapterCount, so it is
                // neither counted nor mapped.
                result.addChapterCount(chapterId);
            } catch (Exception e) {
                continue;
            }
            // Only a value shaped like a JSON object is read; anything else ends in the empty map
            // below.
            if (chapterValue.startsWith("{") && chapterValue.endsWith("}")) {
                ConcurrentHashMap<Double, Integer> paragraphCounts = new ConcurrentHashMap<>();
                JSONObject paragraphObject = new JSONObject(chapterValue);
                Iterator<String> paragraphKeys = paragraphObject.keys();
                while (paragraphKeys.hasNext()) {
                    String paragraphKey = paragraphKeys.next();
                    try {
                        paragraphCounts.put(Double.parseDouble(paragraphKey), paragraphObject.getInt(paragraphKey));
                    } catch (Exception ignored) {
                        // entries with a malformed key or count are skipped
                    }
                }
                chapterCounts.put(chapterId, paragraphCounts);
            } else {
                chapterCounts.put(chapterId, new ConcurrentHashMap<Double, Integer>(1));
            }
        }
        return chapterCounts;
    }

    private ArrayList<ChapterIdeaItem> parseIdeas(JSONObject response) throws JSONException {
        ArrayList<ChapterIdeaItem> ideas = new ArrayList<>();
        // Unlike chapter_counts, a missing data object is allowed and gives an empty list.
        JSONObject dataObject = response.optJSONObject(IdeaKeys.DATA);
        if (dataObject == null) {
            return ideas;
        }
        Iterator<String> chapterKeys = dataObject.keys();
        while (chapterKeys.hasNext()) {
            String chapterKey = chapterKeys.next();
            String chapterValue = dataObject.optString(chapterKey);
            int chapterId;
            try {
                chapterId = Integer.parseInt(chapterKey);
            } catch (Exception e) {
                continue;
            }
            // Recorded for every integer chapter key, even when its value holds no paragraph
            // ideas.
            result.addChapterIdeas(chapterId);
            if (chapterValue.startsWith("{") && chapterValue.endsWith("}")) {
                JSONObject paragraphObject = new JSONObject(chapterValue);
                Iterator<String> paragraphKeys = paragraphObject.keys();
                while (paragraphKeys.hasNext()) {
                    String paragraphKey = paragraphKeys.next();
                    double paragraphId;
                    try {
                        // Paragraph keys are numeric positions: "3" becomes 3.0, and non-numeric
                        // keys are skipped.
                        paragraphId = Double.parseDouble(paragraphKey);
                    } catch (Exception e) {
                        continue;
                    }
                    JSONArray ideaArray = paragraphObject.optJSONArray(paragraphKey);
                    for (int i = 0; i < ideaArray.length(); i++) {
                        // Each array element is parsed from its string form; the four assignments
                        // below overwrite whatever fromJson set, so location and author flag come
                        // from the map keys and this parser.
                        ChapterIdeaItem idea = ChapterIdeaItem.fromJson(ideaArray.optString(i));
                        idea.bookId = book.mBookID;
                        idea.chapterId = chapterId;
                        idea.paragraphId = paragraphId;
                        idea.isAuthor = isAuthor;
                        ideas.add(idea);
                    }
                }
            }
        }
        return ideas;
    }

    @Override
    protected ChapterIdeaSet parseResponse(String str) throws JSONException {
        JSONObject response = new JSONObject(str);
        // Must precede both helpers, which call addChapterCount and addChapterIdeas on it.
        result = new ChapterIdeaSet();
        result.setChapterCounts(parseChapterCounts(response));
        result.setIdeas(parseIdeas(response));
        return result;
    }
}
