/*
 * Wraps another adapter: its rows move down by the header count (0 or 1), and one footer row
 * always follows them. The observer registered in the constructor passes each change of the
 * wrapped adapter on with its positions moved in the same way, so callers keep notifying the inner
 * adapter. The header and footer view types sit at the bottom of the int range, away from the
 * wrapped adapter's types. findRelativeAdapterPositionIn takes the header out again, so a holder's
 * position in the wrapped adapter matches its data index.
 */
package com.torbedor.iReader.message.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list's adapter with at most one header row (addHeaderView) above its rows and one
 * footer row (an empty strip) below them. Changes of the wrapped adapter are passed on.
 */
public class HeaderAndFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final RecyclerView.Adapter wrapped;
    /**
     * Null means there is no header row; headerCount follows this field.
     */
    private View headerView;

    public HeaderAndFooterAdapter(RecyclerView.Adapter adapter) {
        wrapped = adapter;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full refresh is passed on unchanged, since every outer position may have
                // changed.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Both ends of the move are shifted by the header, the same as for the other
                // changes.
                notifyItemMoved(fromPosition + headerCount(), toPosition + headerCount());
            }
        });
    }

    public void addHeaderView(View view) {
        headerView = view;
        // Setting a header moves every row down by one, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return headerView;
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrapped;
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The trailing + 1 is the footer; for example, a header and 5 wrapped rows give 7, and an
        // empty wrapped adapter with no header still gives 1.
        return headerCount() + wrapped.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // In the 7-row example, position 6 is the footer.
        if (position >= headerCount() + wrapped.getItemCount()) {
            return TYPE_FOOTER;
        }
        // In the 7-row example, positions 1 to 5 map to wrapped rows 0 to 4.
        return wrapped.getItemViewType(position - headerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The holder wraps the very headerView that was set, so the header appears only once.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        if (viewType == TYPE_FOOTER) {
            View footer = new View(parent.getContext());
            // The footer is full width and 1 px high.
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type != TYPE_HEADER && type != TYPE_FOOTER) {
            // Header and footer rows have nothing to bind; every other position is shifted back
            // before the wrapped adapter binds it.
            wrapped.bindViewHolder(holder, position - headerCount());
        }
    }

    /** A row's position in the wrapped adapter (its getBindingAdapterPosition) leaves out the header. */
    @Override
    public int findRelativeAdapterPositionIn(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
                                             @NonNull RecyclerView.ViewHolder holder, int localPosition) {
        // For example, with a header set, outer position 3 becomes wrapped position 2.
        return adapter == wrapped ? localPosition - headerCount() : super.findRelativeAdapterPositionIn(adapter, holder, localPosition);
    }
}
