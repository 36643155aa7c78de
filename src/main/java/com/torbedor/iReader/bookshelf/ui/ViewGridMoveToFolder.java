/*
 * A grid shelf view on top of AbsViewGridBookShelf. It overrides only the folder column count, the
 * folder layout id and size-change handling, and passes touch and drawing straight to the base
 * class.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewGridMoveToFolder extends AbsViewGridBookShelf {

    public ViewGridMoveToFolder(Context context) {
        super(context);
        init();
    }

    public ViewGridMoveToFolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ViewGridMoveToFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    @Override
    protected int getFolderColumns() {
        return 0;
    }

    @Override
    protected int getFolderLayoutId() {
        // The layout id is read from a static field on BookImageFolderView rather than from a
        // resource constant.
        return BookImageFolderView.cachedCoverTop;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The static cached height shared through BookImageFolderView is cleared to -1 before the
        // base class handles the new size.
        BookImageFolderView.cachedMeasuredHeight = -1;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
