/*
 * Lists book records from a BookPageResult, each shown in a SubscribeItemView with a cover click
 * and a subscribe toggle. setData only swaps the reference, so the caller has to notify the
 * adapter before the list redraws. Each Holder keeps the record it last bound. Its listeners are
 * created once and read that field when they fire, so opening details and the subscribe or
 * unsubscribe calls through the SubscribeController act on the currently bound record.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.bookshelf.callback.SubscribeCallback;
import com.vellelor.cata.zyts.subscribe.SubscribeController;
import com.torbedor.iReader.bookshelf.item.BookPageResult;
import com.torbedor.iReader.bookshelf.item.BookRecord;
import com.torbedor.iReader.bookshelf.ui.view.SubscribeItemView;
import com.torbedor.iReader.plugin.PluginRely;

public class SubscribeListAdapter extends RecyclerView.Adapter<SubscribeListAdapter.Holder> {

    private SubscribeController presenter;
    private BookPageResult data;

    public SubscribeListAdapter(SubscribeController presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemViewType(int position) {
        // The same constant view type is returned for every position, so all holders are
        // interchangeable.
        return 22;
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData gives a non-null result, so onBindViewHolder is never reached
        // with null data.
        return data == null ? 0 : data.getListSize();
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(data.getList().get(position));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder shares the adapter's controller.
        return new Holder(presenter, new SubscribeItemView(parent.getContext()));
    }

    public void setData(BookPageResult result) {
        data = result;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        private SubscribeItemView subscribeView;
        private SubscribeController presenter;
        /**
         * Record last passed to bind; null until the first bind.
         */
        private BookRecord item;

        public Holder(SubscribeController presenter, @NonNull SubscribeItemView view) {
            super(view);
            this.presenter = presenter;
            this.subscribeView = view;
            view.setOnCoverClickListener(new SubscribeItemView.OnCoverClickListener() {
                @Override
                public void onCoverClick() {
                    // Ignores cover clicks that arrive before any record is bound.
                    if (item == null) {
                        return;
                    }
                    PluginRely.openBookDetail(String.valueOf(item.getBookId()));
                }
            });
            subscribeView.setOnSubscribeCheckListener(new SubscribeItemView.OnSubscribeCheckListener() {
                @Override
                public void onCheckChanged(boolean checked) {
                    // Checked asks the controller to subscribe; unchecked asks it to unsubscribe.
                    if (checked) {
                        presenter.subscribe(item, new SubscribeCallback<Integer>() {
                            @Override
                            public void onError(Integer bookId, int code, String msg) {
                                // The id check skips callbacks for a record this holder no longer
                                // shows; on error the toggle is reset from the stored book type.
                                if (bookId == item.getBookId()) {
                                    subscribeView.setSubscribeState(item.bookType);
                                }

                            }

                            @Override
                            public void onSuccess(Integer bookId) {
                                if (bookId == item.getBookId()) {
                                    // A successful subscribe stores type 1 and an unsubscribe
                                    // stores 2, which later error resets read back.
                                    item.bookType = 1;
                                }
                            }
                        });
                    } else {
                        presenter.unsubscribe(item, new SubscribeCallback<Integer>() {
                            @Override
                            public void onError(Integer bookId, int code, String msg) {
                                if (bookId == item.getBookId()) {
                                    subscribeView.setSubscribeState(item.bookType);
                                }
                            }

                            @Override
                            public void onSuccess(Integer bookId) {
                                if (bookId == item.getBookId()) {
                                    item.bookType = 2;
                                }
                            }
                        });
                    }

                }
            });

        }

        /**
         * Stores the record before binding the view, so listener callbacks see it.
         */
        public void bind(BookRecord item) {
            this.item = item;
            subscribeView.bind(item);
        }

    }

}
