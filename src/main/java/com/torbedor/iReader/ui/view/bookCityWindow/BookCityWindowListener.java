package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Told when the shelf's book city window has been closed, so the next pop-up may show.
 */
public interface BookCityWindowListener {
    void onCallback();
}
