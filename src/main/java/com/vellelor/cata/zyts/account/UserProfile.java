package com.vellelor.cata.zyts.account;

/**
 * Extends UserInfo with the page read in the chapter and the time spent on it in milliseconds.
 */
public interface UserProfile extends UserInfo {
    long getReadingDuration();

    int getCurrentChapterPage();
}
