package com.torbedor.iReader.account;

/**
 * A task of which only the most recently launched one counts: launch starts it, isLatest tells
 * whether no later task of its kind has been launched since.
 */
public interface ExclusiveTask {

    void launch();

    boolean isLatest();
}
