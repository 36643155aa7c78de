package com.torbedor.iReader.cartoon.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.iReader.cartoon.CartoonBook;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.view.CartoonPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the chapter being read, one CartoonPageView each, for the scrolling reader
 * (CartoonListView); pages are shown as in the page-by-page reader (CartoonPagerAdaper.bindPage).
 */
public class CartoonListAdapter extends BaseAdapter {
    private final CartoonBook book;
    private final CartoonPageView.ChapterListener chapterListener;
    private List<CartoonPaintHead.ChapterTag> data = new ArrayList<>();

    public CartoonListAdapter(CartoonBook book, CartoonPageView.ChapterListener chapterListener) {
        this.book = book;
        this.chapterListener = chapterListener;
    }

    public void setData(List<CartoonPaintHead.ChapterTag> pages) {
        data = new ArrayList<>(pages);
        notifyDataSetChanged();
    }

    public List<CartoonPaintHead.ChapterTag> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CartoonPaintHead.ChapterTag getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CartoonPageView view = convertView instanceof CartoonPageView ? (CartoonPageView) convertView
                : new CartoonPageView(parent.getContext());
        CartoonPagerAdaper.bindPage(view, data.get(position), book, chapterListener);
        return view;
    }
}
