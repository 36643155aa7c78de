package com.torbedor.iReader.read.TtsNew.fastscroll;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.tools.Util;

/**
 * A RecyclerView with a fast-scroll bar: the bar's width and its thumb's height place the section
 * popup beside it (FastScrollPopup).
 */
public class FastScrollRecyclerView extends RecyclerView {
    private int scrollBarWidth = Util.dipToPixel2(8);
    private int scrollBarThumbHeight = Util.dipToPixel2(48);

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getScrollBarWidth() {
        return scrollBarWidth;
    }

    public int getScrollBarThumbHeight() {
        return scrollBarThumbHeight;
    }
}
