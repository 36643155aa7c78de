package com.torbedor.iReader.idea.bean;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.HashMap;

/**
 * The book's highlights that carry a paragraph idea (table paragrahIdea), by highlight id; read
 * from the database on first use and again after clear().
 */
public class ParagraphIdeaStore {
    private final BookItem book;
    private HashMap<Long, BookHighLight> lights;

    public ParagraphIdeaStore(BookItem book) {
        this.book = book;
    }

    public synchronized BookHighLight findById(long id) {
        if (lights == null) {
            lights = new HashMap<>();
            for (HashMap<Double, ParagraphHighLights> chapter : DBAdapter.getInstance().queryHighLightMap(book.mID).values()) {
                for (ParagraphHighLights paragraph : chapter.values()) {
                    lights.putAll(paragraph.getLights());
                }
            }
        }
        return lights.get(id);
    }

    public synchronized void clear() {
        lights = null;
    }
}
