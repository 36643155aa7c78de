package com.vellelor.cata.zyts.callbacks;

/**
 * Told of a click on a shelf folder cell, with the folder's title.
 */
public interface ClickListener {
    void onClick(String title);
}
