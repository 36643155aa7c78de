package com.torbedor.iReader.bookshelf.ui;

/**
 * Whether the shelf screen's view is up: set when the shelf builds its view, cleared when the
 * view goes.
 */
public class ShelfStatus {

    private static volatile boolean active;

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static boolean isActive() {
        return active;
    }
}
