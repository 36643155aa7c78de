package com.torbedor.iReader.bookshelf.ui;

/**
 * The name the shelf cell (BookImageView) gives its text labels: title, subtitle and footer are
 * ShelfTextDrawables.
 */
public class LabelDrawable extends ShelfTextDrawable {
}
