/*
 * RecyclerView adapter base that adds one required operation: replacing the whole item list
 * through setItems.
 */
package com.torbedor.iReader.read.TtsNew.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class AbsAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public abstract void setItems(List<T> list);
}
