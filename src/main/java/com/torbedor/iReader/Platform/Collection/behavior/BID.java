package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * Names that the behaviour events carry as values.
 */
public class BID {

    /** What stopped a read-aloud session. */
    public enum TTSStopBy {
        /** The user, from the menu (or the sleep timer set there). */
        menu,
        /** A chapter that has to be paid for. */
        fee
    }

    /** Where a menu was opened; the events send the ordinal. */
    public enum MenuPosition {
        bookview_top_menu
    }
}
