package com.torbedor.iReader.bookshelf.ui;

/**
 * How a book is opened from the shelf: with the cover-opening animation, or straight away.
 */
public enum OpenMode {
    NONE,
    Animation
}
