package com.torbedor.iReader.read.TtsNew.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

/**
 * A row of the player page's list: its view (contentView), the page's presenter, and the page
 * events it follows (resume, pause, destroy). Subclasses bind their HolderBean in full (bind) or
 * in part (bindWithPayloads, one payload name per changed part).
 */
public class BaseHolder<V extends View> extends RecyclerView.ViewHolder {
    protected V contentView;
    protected BasePresenter basePresenter;
    protected HolderBean data;
    protected int position;
    private boolean destroyed;

    public BaseHolder(V view) {
        this(view, null);
    }

    public BaseHolder(V view, BasePresenter presenter) {
        super(view);
        contentView = view;
        basePresenter = presenter;
    }

    public void bind(HolderBean data, int position) {
        this.data = data;
        this.position = position;
    }

    /** A partial rebind; without a subclass that knows the payloads, the row is bound in full. */
    public void bindWithPayloads(HolderBean data, int position, List<Object> payloads) {
        bind(data, position);
    }

    /** The row's view is about to be reused for another item. */
    public void onRecycle() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** The page is going away; the holder must not start anything after this. */
    public void onHolderDestroy() {
        destroyed = true;
    }

    public boolean isHolderDestroyed() {
        return destroyed;
    }
}
