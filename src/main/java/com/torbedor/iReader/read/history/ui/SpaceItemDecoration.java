/*
 * Gives every RecyclerView item the same fixed offsets on all four sides, in pixels. Gaps between
 * neighbours add up: a bottom of 8 plus a top of 8 leaves 16 between rows.
 */
package com.torbedor.iReader.read.history.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        super();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The call to super only zeroes outRect, which set then overwrites.
        outRect.set(left, top, right, bottom);
    }
}
