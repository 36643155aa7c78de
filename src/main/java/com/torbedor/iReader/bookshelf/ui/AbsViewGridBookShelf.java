package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * Base of the shelf's book grids. It keeps the position the finger went down on (the cell that
 * shows the pressed tint) and whether a book is being dragged; subclasses give their folder
 * column count and the layout of their cells.
 */
public abstract class AbsViewGridBookShelf extends GridView {

    public boolean isDragging;
    public int pressedPosition = INVALID_POSITION;
    /** A view laid over the grid's cells (shown while the grid is covered), null when none. */
    public View coverView;

    public AbsViewGridBookShelf(Context context) {
        super(context);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract int getFolderColumns();

    protected abstract int getFolderLayoutId();

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pressedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        }
        return super.onTouchEvent(ev);
    }
}
