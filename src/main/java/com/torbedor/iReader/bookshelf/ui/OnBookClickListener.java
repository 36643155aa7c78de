package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

/**
 * Told of a tap on a shelf cell: the cell's view, and which part was tapped (0 the cover, any
 * other value the cell's menu).
 */
public interface OnBookClickListener {
    void onItemClick(View itemView, int part);
}
