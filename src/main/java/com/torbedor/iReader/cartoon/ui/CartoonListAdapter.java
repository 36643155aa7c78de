package com.torbedor.iReader.cartoon.ui;

import com.torbedor.iReader.cartoon.CartoonPaintHead;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the scrolling reader (CartoonListView) that CartoonPageManager.release drops. Nothing
 * in the app starts the scrolling reader (the reader is page by page), so it holds no pages.
 */
public class CartoonListAdapter {
    private final List<CartoonPaintHead.ChapterTag> data = new ArrayList<>();

    public List<CartoonPaintHead.ChapterTag> getData() {
        return data;
    }
}
