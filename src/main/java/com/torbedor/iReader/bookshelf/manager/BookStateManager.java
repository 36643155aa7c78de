package com.torbedor.iReader.bookshelf.manager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the shelf books whose state the shelf keeps track of; a shelf cell whose book is known
 * here is drawn in its kept state.
 */
public class BookStateManager {

    private static final BookStateManager INSTANCE = new BookStateManager();

    private final Set<String> bookIds = Collections.synchronizedSet(new HashSet<String>());

    public static BookStateManager getInstance() {
        return INSTANCE;
    }

    public boolean contains(String bookId) {
        return bookIds.contains(bookId);
    }
}
