/*
 * Indexes one book's highlights that carry an idea in a two-level map: chapter id, then paragraph
 * id, then a ParagraphHighLights bucket. The constructor fills the map from the database through
 * load. After that, add, delete and clear change only the in-memory copy, and a later load or
 * clear discards those changes. Lookups by chapter and paragraph go straight to one bucket, while
 * lookups and deletes by highlight id scan every bucket. When the map is null, whether after clear
 * or because the query returned null, every lookup returns null and every delete does nothing.
 */
package com.torbedor.iReader.idea.bean;

import android.annotation.SuppressLint;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.HashMap;

public class HighLightIdeaManager {
    private BookItem book;
    /**
     * The outer key is mIdea.chapterId and the inner key is mIdea.paragraphId; add, delete(light)
     * and both keyed lookups all use these keys, so a highlight is found only under the position
     * its idea currently names.
     */
    private HashMap<Integer, HashMap<Double, ParagraphHighLights>> ideaMap;

    public HighLightIdeaManager(BookItem book) {
        this.book = book;
        load();
    }

    /**
     * A chapterId of 0 is treated as having no idea, so such highlights are never indexed or
     * removed through this manager.
     */
    private boolean hasIdea(BookHighLight light) {
        return light != null && light.mIdea != null && light.mIdea.chapterId != 0;
    }

    public void delete(BookHighLight light) {
        if (!hasIdea(light)) return;
        if (ideaMap == null) return;
        HashMap<Double, ParagraphHighLights> map = ideaMap.get(light.mIdea.chapterId);
        if (map == null) return;
        ParagraphHighLights paragraphLights = map.get(light.mIdea.paragraphId);
        if (paragraphLights == null) return;
        paragraphLights.delete(light);
    }


    @SuppressLint("UseSparseArrays")
    public void add(BookHighLight light) {
        if (!hasIdea(light)) return;
        // Removes any earlier entry with the same id from every paragraph first, so a highlight
        // whose idea moved to another chapter or paragraph does not also stay in its old bucket.
        delete(light.id);

        // Created on demand so add still works after clear or after a load that returned null.
        if (ideaMap == null) {
            ideaMap = new HashMap<>();
        }
        HashMap<Double, ParagraphHighLights> map = ideaMap.get(light.mIdea.chapterId);
        if (map == null) {
            map = new HashMap<>();
            ideaMap.put(light.mIdea.chapterId, map);
        }

        ParagraphHighLights paragraphLights = map.get(light.mIdea.paragraphId);
        if (paragraphLights == null) {
            paragraphLights = new ParagraphHighLights();
            map.put(light.mIdea.paragraphId, paragraphLights);
        }
        paragraphLights.add(light);

    }

    public void clear() {
        ideaMap = null;
    }

    public void load() {
        ideaMap = DBAdapter.getInstance().queryHighLightMap(book.mID);
    }

    /**
     * Linear search across all chapters and paragraphs; the first bucket that holds the id
     * supplies the result.
     */
    public BookHighLight findById(long id) {
        if (ideaMap == null) {
            return null;
        }
        for (HashMap<Double, ParagraphHighLights> lights : ideaMap.values()) {
            if (lights == null) continue;
            for (ParagraphHighLights paragraphLights : lights.values()) {
                if (paragraphLights == null) continue;
                BookHighLight light = paragraphLights.get(id);
                if (light != null) {
                    return light;
                }
            }
        }
        return null;
    }

    public BookHighLight findByUnique(int chapterId, Double paragraphId, String unique) {
        if (ideaMap == null) {
            return null;
        }
        HashMap<Double, ParagraphHighLights> map = ideaMap.get(chapterId);
        if (map == null) {
            return null;
        }
        ParagraphHighLights paragraphLights = map.get(paragraphId);
        if (paragraphLights == null) {
            return null;
        }
        return paragraphLights.findByUnique(book, unique);

    }

    /**
     * paragraphId must be non-null, because doubleValue unboxes it.
     */
    public ParagraphHighLights getParagraph(int chapterId, Double paragraphId) {
        if (ideaMap == null) {
            return null;
        }
        HashMap<Double, ParagraphHighLights> map = ideaMap.get(chapterId);
        if (map == null) {
            return null;
        }
        return map.get(paragraphId.doubleValue());
    }

    /**
     * Removes the id from every bucket, which also resets each bucket's cached earliest highlight;
     * buckets and chapter maps left empty are kept.
     */
    public void delete(long id) {
        if (ideaMap == null) {
            return;
        }
        for (HashMap<Double, ParagraphHighLights> lights : ideaMap.values()) {
            if (lights == null) continue;
            for (ParagraphHighLights paragraphLights : lights.values()) {
                if (paragraphLights == null) continue;
                paragraphLights.delete(id);
            }
        }
    }

}
