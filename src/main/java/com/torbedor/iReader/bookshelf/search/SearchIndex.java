package com.torbedor.iReader.bookshelf.search;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The search index of the books in the shelf's database, keyed by the book's row id: a book
 * removed from the shelf is removed from it too, so search no longer finds it.
 */
public class SearchIndex {

    private static final SearchIndex INSTANCE = new SearchIndex();
    private final Map<String, String> names = new ConcurrentHashMap<>();

    public static SearchIndex getInstance() {
        return INSTANCE;
    }

    public void addToIndex(String id, String name) {
        if (id != null && name != null) {
            names.put(id, name);
        }
    }

    public void removeFromIndex(String id) {
        if (id != null) {
            names.remove(id);
        }
    }

    public boolean contains(String id) {
        return id != null && names.containsKey(id);
    }
}
