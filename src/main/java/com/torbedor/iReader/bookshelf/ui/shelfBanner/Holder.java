package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A banner page's view holder: binds one entry of the banner's data at its real index.
 */
public abstract class Holder<T> extends RecyclerView.ViewHolder {

    public Holder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(T data, int position);
}
