/*
 * Mutable state of a book, with named integer state codes plus flags, status and progress fields.
 */
package com.torbedor.iReader.bookshelf.item;

public final class BookState {
    public static final int STATE_CANCELED = 3;
    public static final int STATE_DONE = 4;
    public static final int STATE_NORMAL = 2;
    public static final int STATE_NORMAL2 = 0;
    public static final int STATE_PENDING = 1;
    public int flags;
    public float progress;
    public int state;
    public int status;

    /**
     * Sets only state, so flags, progress and status keep Java's zero defaults.
     */
    public BookState(int i) {
        this.state = i;
    }

    /**
     * Starts at state 0, the value also named STATE_NORMAL2, with zero flags and progress.
     */
    public BookState() {
        this.state = 0;
        this.flags = 0;
        this.progress = 0.0f;
    }
}
