package com.torbedor.iReader.bookshelf.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shelf search's index of book names, keyed by the book's file path: a book is put in when
 * the shelf lists it and taken out when it leaves the shelf.
 */
public class ShelfSearchIndex {

    private static final ShelfSearchIndex INSTANCE = new ShelfSearchIndex();
    private final Map<String, String> names = new ConcurrentHashMap<>();

    public static ShelfSearchIndex getInstance() {
        return INSTANCE;
    }

    public void addBook(String path, String name) {
        if (path != null && name != null) {
            names.put(path, name);
        }
    }

    public void removeBook(String path) {
        if (path != null) {
            names.remove(path);
        }
    }

    /** The paths of the books whose name holds keyword (case ignored). */
    public List<String> search(String keyword) {
        List<String> result = new ArrayList<>();
        if (keyword == null) {
            return result;
        }
        String key = keyword.toLowerCase();
        for (Map.Entry<String, String> e : names.entrySet()) {
            if (e.getValue().toLowerCase().contains(key)) {
                result.add(e.getKey());
            }
        }
        return result;
    }
}
