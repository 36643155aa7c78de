/*
 * A bookshelf grid whose items are of folder type. Drawing and touch handling pass straight to
 * AbsViewGridBookShelf, and a size change first clears a width cache that the folder item view
 * keeps.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewGridMoveToFolder extends AbsViewGridBookShelf {
    public ViewGridMoveToFolder(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    @Override
    protected int getItemType() {
        // Folder type is what makes this grid differ from other AbsViewGridBookShelf grids.
        return BookImageFolderView.FOLDER_TYPE;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // cachedWidth is static, so resetting it to -1 affects every BookImageFolderView before
        // the superclass reacts to the new size.
        BookImageFolderView.cachedWidth = -1;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        event.getAction();
        return super.dispatchTouchEvent(event);
    }

    public ViewGridMoveToFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewGridMoveToFolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected int getBaseItemType() {
        // The base item type here is 0.
        return 0;
    }
}
