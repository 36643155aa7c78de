package com.vellelor.cata.zyts.callbacks;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

/**
 * Told when a shelf cell is pressed and when it is held: the cell and its place in the grid.
 */
public interface OnBookLongPressListener {
    void onLongPress(BookImageView view, int position);

    void onPress(BookImageView view, int position);
}
