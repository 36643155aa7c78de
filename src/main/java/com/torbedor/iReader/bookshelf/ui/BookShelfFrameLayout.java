/*
 * Frame layout for the bookshelf that turns touches into one outside-touch callback. While
 * setFolderOpen(true) is in effect, dispatchTouchEvent takes each ACTION_DOWN outside the folder
 * name box and reports it to the listener instead of passing it to children. A down that no child
 * consumes reaches onTouchEvent, which reports it too. Callers own the open flag; nothing here
 * changes it.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callbacks.ViewCallback;
import com.torbedor.iReader.tools.Util;

public class BookShelfFrameLayout extends FrameLayout {
    private boolean folderOpen = false;
    private ViewCallback outsideTouchListener;

    public BookShelfFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookShelfFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfFrameLayout(Context context) {
        super(context);
    }

    @Override // android.view.ViewGroup
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && this.folderOpen) {
            float x = ev.getX();
            float y = ev.getY();
            // The box is rebuilt on each down from the current layout. Its left and right edges
            // come from the folder name view. Its top is the folder container's top plus
            // Util.dipToPixel2(6), and its height is the name view's height. With folderTop 100,
            // an offset of 12 and height 40, only y in (112, 152] counts as inside.
            int folderTop = findViewById(R.id.bookshelf_folder_ll).getTop();
            View folderNameView = findViewById(R.id.ll_folder_name);
            int height = folderNameView.getHeight();
            int left = folderNameView.getLeft();
            int right = folderNameView.getRight();
            int top = Util.dipToPixel2(6) + folderTop;
            // With no listener set, even outside touches fall through to normal dispatch.
            if (!(x >= ((float) left) && x <= ((float) right) && y > ((float) top) && y <= ((float) (height + top))) && this.outsideTouchListener != null) {
                this.outsideTouchListener.onView(this);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isFolderOpen() {
        return this.folderOpen;
    }

    public void setFolderOpen(boolean folderOpen2) {
        this.folderOpen = folderOpen2;
    }

    public void setOutsideTouchListener(ViewCallback outsideTouchListener2) {
        this.outsideTouchListener = outsideTouchListener2;
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        // True is returned even without a listener, so the down is consumed and the rest of the
        // gesture comes to this view.
        if (this.outsideTouchListener != null) {
            this.outsideTouchListener.onView(this);
        }
        return true;
    }
}
