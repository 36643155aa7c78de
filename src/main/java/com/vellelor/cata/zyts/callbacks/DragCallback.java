/*
 * Callback receiving a ShelfItem and a BookDragView in a single call.
 */
package com.vellelor.cata.zyts.callbacks;

import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookDragView;

public interface DragCallback {
    void onDrag(ShelfItem item, BookDragView dragView);
}
