/*
 * Adapts a list of IMultiData items to banner pages, repeating them three times when looping is
 * on. Every adapter position is folded back to a real index by taking it modulo the item count.
 * That index picks the view type, the data bound and the index given to the click listener.
 * setData copies the given items into its own list, so later changes to the caller's list are not
 * seen until setData runs again.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the shelf banner. With looping on, the real items are laid out three times over, so
 * that BannerPagerHelper can keep the snapped position in the middle copy (from realCount to
 * 2 * realCount) and the user can swipe past either end.
 */
public class BaseBannerPageAdapter extends RecyclerView.Adapter<Holder> {

    private static final int LOOP_COPIES = 3;

    private final List<IMultiData> dataList = new ArrayList<>();
    private boolean loopEnabled;
    private ItemClickListener itemClickListener;

    public void setData(List<IMultiData> data, boolean loopEnabled) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        this.loopEnabled = loopEnabled;
        notifyDataSetChanged();
    }

    public void setLoopEnabled(boolean loopEnabled) {
        if (this.loopEnabled != loopEnabled) {
            this.loopEnabled = loopEnabled;
            notifyDataSetChanged();
        }
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public int getRealCount() {
        return dataList.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position % dataList.size()).getDataType();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ShelfBannerHolderFactory.createViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // For example, position 7 with 3 real items binds item 1 and reports index 1 on a click,
        // whichever copy is shown.
        final int index = position % dataList.size();
        holder.bindData(dataList.get(index), index);
        // The listener is set again on each bind, so a recycled page reports the index it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        int size = dataList.size();
        // For example, 4 items give 12 positions when looping is on and 4 when it is off.
        return loopEnabled ? size * LOOP_COPIES : size;
    }
}
