package com.vellelor.cata.zyts.callbacks;

import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookDragView;

/**
 * Told when a dragged book leaves the open folder, with the book and the view being dragged.
 */
public interface OnBookDragListener {
    void onDragOut(ShelfItem book, BookDragView view);
}
