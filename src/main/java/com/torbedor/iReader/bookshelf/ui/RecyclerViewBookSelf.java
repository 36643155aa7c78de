package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The shelf shown as a list. It keeps how far its first row sits below its top, so that the
 * screen can tell whether the list is scrolled to the top.
 */
public class RecyclerViewBookSelf extends RecyclerView {

    private int scrollOffset;

    public RecyclerViewBookSelf(Context context) {
        super(context);
    }

    public RecyclerViewBookSelf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The top of row 0 while it is below the list's top edge, else 0. */
    public void updateScrollOffset(int offset) {
        this.scrollOffset = offset;
    }

    /** Back to the first row (before the list is shown again). */
    public void resetList() {
        scrollOffset = 0;
        scrollToPosition(0);
    }

    public int getScrollOffset() {
        return scrollOffset;
    }
}
