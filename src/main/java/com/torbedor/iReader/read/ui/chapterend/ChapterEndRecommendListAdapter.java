/*
 * Holds a list of recommended books shown at a chapter's end and fills each row from a Book and
 * the current reading theme. Rows stay unfilled until a theme config is set, because bind returns
 * early without one. A row tap and an add-to-shelf tap are passed to ItemListener with the row's
 * current layout position. onItemShown fires whenever a row binds. During flashPosition it fires
 * only for the flashed row, because clickedPosition narrows it until that field is cleared.
 */
package com.torbedor.iReader.read.ui.chapterend;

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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.model.RecommendData.Book;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 章末推荐-推荐列表
 */
public class ChapterEndRecommendListAdapter
        extends RecyclerView.Adapter<ChapterEndRecommendListAdapter.RecommendViewHolder> {
    /**
     * Null means no flash is in progress. While set, rebinding rows other than this position does
     * not fire onItemShown.
     */
    private Integer clickedPosition = null;
    private final List<Book> items = new ArrayList<>();
    /**
     * Null until setThemeConfig is called; while it is null, bind fills nothing.
     */
    private PluginRely.ReadThemeConfig themeConfig = null;
    private ItemListener<Book> itemListener;


    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chapter_end_recommend_list, parent, false);
        return new RecommendViewHolder(inflate);
    }

    /**
     * 根据item id查找实际的list index
     *
     * @param bookId 书籍id
     * @return -1：未找到 | >=0:position
     */
    public int findPositionById(int bookId) {
        // Linear scan that returns the first row whose bookId matches, or -1. An empty list
        // returns -1 straight away.
        if (items.size() == 0) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).bookId == bookId) {
                return i;
            }
        }
        return -1;
    }

    public void setItems(List<Book> items) {
        // The rows are copied into the adapter's own list; a null argument just empties it.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setItemListener(ItemListener<Book> itemListener) {
        this.itemListener = itemListener;
    }

    public void setThemeConfig(PluginRely.ReadThemeConfig config) {
        this.themeConfig = config;
        // Rebinds every row, since colors and the bind guard both depend on the config.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendViewHolder holder, int position) {
        if (position < items.size()) {
            holder.bind(items.get(position));
        }
    }

    /**
     * Requests a rebind of one row while only that row may report onItemShown.
     */
    public void flashPosition(int position, @Nullable View viewForDelay) {
        this.clickedPosition = position;
        notifyItemChanged(position);
        if (viewForDelay != null) {
            // Posting delays the reset to a later run of the view's message queue, after the
            // notifyItemChanged request. Without a view, the field is cleared at once, so the
            // rebind behaves like a normal one.
            viewForDelay.post((Runnable) () -> clickedPosition = null);
        } else {
            this.clickedPosition = null;
        }
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ViewGroup coverContainer;
        RoundImageView coverImage;
        RoundImageView coverShadow;
        TextView titleView;
        TextView scoreView;
        TextView descView;
        TextView detailView;
        LinearLayout tagContainer;
        TextView actionButton;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * Falls back to the app context when the root id was not found in the item layout.
         */
        private Context getContext() {
            if (rootView != null) {
                return rootView.getContext();
            }
            return PluginRely.getAppContext();
        }

        private void bindViews(View rootView) {
            // The root is looked up by id, so it may be a child of itemView rather than itemView
            // itself; click handling is attached to it.
            this.rootView = rootView.findViewById(com.ad.ms.R.id.root);
            coverContainer = rootView.findViewById(R.id.fl_cover_container);
            coverImage = rootView.findViewById(R.id.iv_cover);
            coverShadow = rootView.findViewById(R.id.iv_cover_shadow);
            titleView = rootView.findViewById(cn.jy.ad.sdk.R.id.tv_title);
            scoreView = rootView.findViewById(R.id.tv_score);
            descView = rootView.findViewById(R.id.tv_desc);
            detailView = rootView.findViewById(R.id.tv_detail_info);
            tagContainer = rootView.findViewById(R.id.ll_tag_container);
            actionButton = rootView.findViewById(R.id.tv_action);
        }

        private void styleTag(TextView textView, int fontColor) {
            // Outline only: a 0.5dp stroke in the font color, 2dp corners and a fill of 0, which
            // is fully transparent ARGB.
            Drawable bgDrawable = Util.getShapeRoundBg(
                    Util.dipToPixel(getContext(), 0.5f), fontColor,
                    Util.dipToPixel(getContext(), 2f), 0);
            textView.setAlpha(0.5f);
            textView.setTextColor(fontColor);
            textView.setBackground(bgDrawable);
        }

        private void applyTheme(PluginRely.ReadThemeConfig themeConfig) {
            if (themeConfig == null) {
                return;
            }
            int color = themeConfig.fontColor;
            boolean night = themeConfig.isNightMode;
            coverContainer.setAlpha(night ? 0.5f : 1);
            titleView.setTextColor(color);
            // At night the score uses a fixed color instead of the theme font color.
            scoreView.setTextColor(night ? 0xFF472D0A : color);
            descView.setAlpha(0.5f);
            descView.setTextColor(color);
            detailView.setAlpha(0.5f);
            detailView.setTextColor(color);
        }

        public void bind(Book book) {
            if (themeConfig == null) {
                return;
            }
            int radius = Util.dipToPixel(getContext(), 6f);
            coverShadow.setCornerRadius(radius);
            coverImage.setCornerRadius(radius);
            PluginRely.loadImage(coverImage, book.cover, 0, 0, null);

            titleView.setText(book.name);
            scoreView.setVisibility(TextUtils.isEmpty(book.rating) ? View.GONE : View.VISIBLE);
            // The text is set even when the view is hidden; an empty rating would read as just
            // "分".
            scoreView.setText(book.rating + "分");

            descView.setText(book.desc);

            List<String> infos = new ArrayList<>();
            // Tag and completion state are always added, even when empty; the reading count is
            // added only when present.
            infos.add(book.tag);
            infos.add(book.completeState);
            if (!TextUtils.isEmpty(book.readingCount)) {
                infos.add(book.readingCount + "人在读");
            }
            String aStr = Util.appendTagStr(infos, 0, 0);
            detailView.setText(aStr);


            tagContainer.removeAllViews();
            if (book.getRecommendTagCount() > 0) {
                // The tags share a 10-character budget, and the loop stops at the first tag that
                // would exceed it. For example, lengths 2, 4 and 6 give 2, then 6, then 12 > 10,
                // so two tags are shown. Empty tags are skipped and use no budget.
                int totalTextLength = 0;
                for (String recommendTag : book.recommendTags) {
                    if (!TextUtils.isEmpty(recommendTag)) {
                        if (totalTextLength + recommendTag.length() > 10) {
                            break;
                        }
                        totalTextLength += recommendTag.length();
                        final View tagItem = LayoutInflater.from(tagContainer.getContext())
                                .inflate(R.layout.item_read_end_recommend_tag, null, false);
                        // The length was counted before this check, so a layout whose root is not
                        // a TextView still uses budget but adds nothing.
                        if (tagItem instanceof TextView) {
                            TextView textView = (TextView) tagItem;
                            textView.setText(recommendTag);
                            styleTag(textView, themeConfig.fontColor);
                            tagContainer.addView(tagItem);
                            // Each tag, including the last one, is followed by a 4dp spacer.
                            tagContainer.addView(new Space(tagContainer.getContext()),
                                    new LinearLayout.LayoutParams(
                                            Util.dipToPixel(getContext(), 4), 0));
                        }
                    }
                }

            }

            boolean existBookshelf = PluginRely.isExistInBookshelf(book.bookId);
            actionButton.setText(existBookshelf ? "已加入书架" : "加入书架");
            int statColor = themeConfig.fontColor;
            int statColorBg;
            boolean night = themeConfig.isNightMode;
            if (existBookshelf) {
                // For a book already on the shelf, the text keeps its RGB but gets alpha 0x3B: a
                // font color of 0xFF222222 becomes 0x3B222222.
                statColor = Color.argb(0x3b, Color.red(statColor), Color.green(statColor),
                        Color.blue(statColor));
                // Both backgrounds are white at different alphas, fainter at night and fainter
                // still once the book is shelved.
                statColorBg = night ? 0x0DFFFFFF : 0x26FFFFFF;
            } else {
                statColorBg = night ? 0x1AFFFFFF : 0x80FFFFFF;
            }
            actionButton.setTextColor(statColor);
            Drawable btnBackground = Util.getShapeRoundBg(0, 0,
                    Util.dipToPixel(getContext(), 12), statColorBg);
            actionButton.setBackground(btnBackground);

            applyTheme(themeConfig);
            // The listeners are replaced on every bind and read the layout position when tapped,
            // so a recycled row reports its current row.
            rootView.setOnClickListener((v) -> {
                if (itemListener != null) {
                    itemListener.onItemClick(getLayoutPosition(), book);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            actionButton.setOnClickListener((v) -> {
                if (itemListener != null) {
                    itemListener.onActionClick(getLayoutPosition(), book);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            if (itemListener != null) {
                // With no flash in progress, every bind reports the row as shown; during a flash,
                // only the flashed row does.
                if (clickedPosition == null || clickedPosition == getLayoutPosition()) {
                    itemListener.onItemShown(getLayoutPosition(), book);
                }
            }
        }
    }

    /**
     * Callbacks for row display, row taps and action-button taps; each receives the layout
     * position and the bound Book.
     */
    public interface ItemListener<T> {
        void onItemShown(int position, T item);

        void onItemClick(int position, T item);

        void onActionClick(int position, T item);
    }
}
