/*
 * Feeds a RecyclerView with recommended books, one row per SectionBook. setBooks replaces the
 * adapter's own list, and each BookViewHolder fills in the cover, title, score, description, a
 * detail line and a length-capped row of tags. It also wires row clicks and action-button clicks
 * to the single OnBookActionListener. That listener gets onContentClick each time a row is bound,
 * so a host can treat binding as an exposure event. Set the listener before rows bind, because
 * bind reads it at that moment for the exposure call.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bookEnd.ReadEndListData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ReadEndRecommendListAdapter extends RecyclerView.Adapter<ReadEndRecommendListAdapter.BookViewHolder> {

    /**
     * The adapter's own copy of the rows; setBooks copies into it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private final List<ReadEndListData.SectionBook> books = new ArrayList<>();
    private OnBookActionListener<ReadEndListData.SectionBook> listener;

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_end_recommend_list, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, final int position) {
        // Guards against a bind request for a position past the current list, in which case the
        // holder keeps whatever it showed before.
        if (position < books.size()) {
            holder.bind(books.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Clears the list, copies in all given books and then redraws every row with
     * notifyDataSetChanged; the argument must be non-null.
     */
    public void setBooks(List<ReadEndListData.SectionBook> books) {
        this.books.clear();
        this.books.addAll(books);
        notifyDataSetChanged();
    }

    public void setListener(OnBookActionListener<ReadEndListData.SectionBook> listener) {
        this.listener = listener;
    }

    /**
     * All three callbacks receive the holder's layout position and the bound book.
     */
    public interface OnBookActionListener<T> {
        void onReadClick(int position, T data);
        void onDetailClick(int position, T data);
        void onContentClick(int position, T data);
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        RoundImageView coverView;
        RoundImageView shadowView;
        TextView titleView;
        TextView descView;
        TextView scoreView;
        TextView detailView;
        LinearLayout tagContainer;
        TextView actionView;
        ViewGroup coverContainer;
        View root;

        public BookViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * Falls back to the application context from PluginRely when the root view was not found
         * in the layout.
         */
        private Context getContext() {
            return root != null ?
                    root.getContext() : PluginRely.getAppContext();
        }

        private void bindViews(View view) {
            root = view.findViewById(com.ad.ms.R.id.root);
            coverContainer = view.findViewById(R.id.fl_cover_container);
            coverView = view.findViewById(R.id.iv_cover);
            shadowView = view.findViewById(R.id.iv_cover_shadow);
            titleView = view.findViewById(cn.jy.ad.sdk.R.id.tv_title);
            scoreView = view.findViewById(R.id.tv_score);
            descView = view.findViewById(R.id.tv_desc);
            detailView = view.findViewById(R.id.tv_detail_info);
            tagContainer = view.findViewById(R.id.ll_tag_container);
            actionView = view.findViewById(R.id.tv_action);
        }

        /**
         * Builds a rounded background from 0.5dp and 2dp sizes, the given color and a transparent
         * color, then uses the same color for the text.
         */
        private void setTagStyle(TextView tagView, int color) {
            Drawable bg = Util.getShapeRoundBg(
                    Util.dipToPixel(getContext(), 0.5f),
                    color,
                    Util.dipToPixel(getContext(), 2.0f),
                    Color.TRANSPARENT);
            tagView.setTextColor(color);
            tagView.setBackground(bg);
        }

        /**
         * Every view is reset on each bind so a recycled holder shows no data from its earlier
         * book; the tag row is emptied before tags are re-added.
         */
        public void bind(final ReadEndListData.SectionBook book) {
            // 封面
            int radius = Util.dipToPixel(getContext(), 6.0f);
            shadowView.setRadius(radius);
            coverView.setRadius(radius);
            PluginRely.loadImage(coverView, book.pic, 0, 0, null);
            // 标题
            titleView.setText(book.name);
            // 评分
            scoreView.setVisibility(book.bookRating > 0 ? View.VISIBLE : View.GONE);
            // Uses the string form of the rating, so a rating of 8.5 shows as 8.5 followed by the
            // score suffix; a rating of 0 or less hides the view but still sets its text.
            String score = String.format("%s分", book.bookRating);
            scoreView.setText(score);
            // 简介
            descView.setText(book.desc);
            // Builds the detail line as category · completion state, and adds · ext.b only when
            // ext exists.
            StringBuilder detailDesc = new StringBuilder(book.categoryNew);
            detailDesc.append(" · ").append(book.getCompleteState());
            if (book.ext != null) {
                detailDesc.append(" · ").append(book.ext.b);
            }
            detailView.setText(detailDesc.toString());
            tagContainer.removeAllViews();
            if (book.getHubRecReasonSize() > 0) {
                // Tags are added in order until their total length would pass 10 characters. For
                // example, with tags of 3, 4 and 5 characters the first two are added (3, then 7)
                // and the third is refused because 7 + 5 = 12. The loop then stops, so no later
                // tag is tried even if it is shorter. Empty tags are skipped without counting.
                int charLen = 0;
                for (String tag : book.hubRecReason) {
                    if (TextUtils.isEmpty(tag)) {
                        continue;
                    }
                    if (charLen + tag.length() > 10) {
                        break;
                    }
                    charLen += tag.length();
                    View item = LayoutInflater.from(tagContainer.getContext())
                            .inflate(R.layout.item_read_end_recommend_tag, null, false);
                    // Only a TextView root gets text and styling. A 4dp Space follows each tag,
                    // including the last one.
                    if (item instanceof TextView) {
                        TextView tv = (TextView) item;
                        tv.setText(tag);
                        setTagStyle(tv, Color.parseColor("#80333333"));
                        tagContainer.addView(item);
                        Space space = new Space(tagContainer.getContext());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                Util.dipToPixel(getContext(), 4.0f), 0);
                        tagContainer.addView(space, layoutParams);
                    }
                }
            }
            // 阅读按钮
            int color = Color.parseColor("#FFD76E");
            Drawable actionBg = Util.getShapeRoundBg(
                    0,
                    Color.TRANSPARENT,
                    Util.dipToPixel(getContext(), 12.0f),
                    color);
            actionView.setBackground(actionBg);
            // 点击事件
            root.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDetailClick(getLayoutPosition(), book);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            actionView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onReadClick(getLayoutPosition(), book);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // Called on every bind, including when a recycled holder is rebound, not only on a
            // user action.
            if (listener != null) {
                listener.onContentClick(getLayoutPosition(), book);
            }
        }
    }
}
