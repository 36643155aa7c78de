package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * The behaviour tracker under the name the shelf views use; the events themselves are those of
 * BehaviorTracker2.
 */
public class BehaviorTracker extends BehaviorTracker2 {

    /** A promoted book's cover came into view on the shelf. */
    public static void trackBookShow(String bookId, String bookName) {
        trackExposure(bookId, bookName);
    }
}
