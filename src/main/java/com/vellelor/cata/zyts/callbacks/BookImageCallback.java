/*
 * Callback with two methods, named for drawing and clearing, that each receive a BookImageView and
 * an int.
 */
package com.vellelor.cata.zyts.callbacks;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

public interface BookImageCallback {
    void onDraw(BookImageView bookImageView, int manualDrawType);

    void onClear(BookImageView bookImageView, int manual);
}
