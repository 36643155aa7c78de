/*
 * Backs a list of cloud-stored book items: it keeps the item list, inflates and recycles rows, and
 * leaves filling each row to subclasses through bindHolder. Rows are built in getItemView, which
 * caches a BookViewHolder under a keyed tag and stores the bound item as the plain view tag so
 * click handling can read it back. Two counters track the selection: total selected, and selected
 * items that are on the shelf. toggleSelect moves them by one step, while selectAll,
 * clearSelection and recountSelected rebuild them from the items' flags. Every count change,
 * emptiness change and click is reported to an optional SelectionListener.
 */
package com.torbedor.iReader.cloud3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cloud3.vo.CloudItem;
import com.torbedor.iReader.cloud3.vo.IAlreBexStatus;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.SearchHighlighter;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Subclasses must supply bindHolder and may override onItemClicked, onDeleteRequested and
 * onAttachHost, whose base versions do nothing.
 */
public abstract class AlreBexAdapter<T extends CloudItem> extends BaseAdapter {
    // 当前选中(在书架中 | 不在书架)图书
    public int selectedCount;
    /**
     * Counts only selected items whose mIsInBookShelf flag is set, so while the methods below keep
     * it, it never exceeds selectedCount.
     */
    public int inShelfSelectedCount;

    /**
     * Read by getItemView: while true, rows get no long-click listener.
     */
    public boolean editMode;
    public boolean isFiltered;
    protected List<T> books;
    protected Context context;
    @SuppressLint("SimpleDateFormat")
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    protected Date date = new Date();
    /**
     * Filled once in the constructor through APP.getMetrics.
     */
    protected DisplayMetrics metrics = new DisplayMetrics();
    protected IAlreBexStatus status;
    /**
     * Every click goes to actionListener first, even when the view carries no item. The item comes
     * from the plain view tag set in getItemView; without one, only analytics tracking runs. The
     * view is cast to TextView, so this listener may only be attached to TextViews. The status
     * listener is told before onItemClicked runs.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            if (actionListener != null) {
                actionListener.onItemAction(v);
            }

            T mCloudItem = (T) v.getTag();
            if (mCloudItem == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (status != null) {
                status.onEventChangeStatus(v);
            }
            onItemClicked((TextView) v, mCloudItem);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    public SelectionListener actionListener;
    private View.OnLongClickListener longClickListener;
    private int marginPx;

    public AlreBexAdapter(Context context) {
        this.context = context;
        marginPx = Util.dipToPixel2(context, 20);
        APP.getMetrics(metrics);
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so nothing is shown before setBooks is called.
        return books == null ? 0 : books.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions such as -1 or getCount() give null instead of throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return books.get(position);
    }

    public List<T> getBooks() {
        return books;
    }

    public void setBooks(List<T> books) {
        // The list is held by reference, so removeBooks and removeBook also change the caller's
        // list.
        this.books = books;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the list directly, so position must lie between 0 and getCount() minus one.
        T book = books.get(position);
        return getItemView(position, book, convertView);
    }

    protected View getItemView(int index, T book, View convertView) {
        View view = convertView;
        BookViewHolder holder = null;
        // Only a fresh inflate builds a holder and a placeholder cover; recycled rows reuse the
        // holder stored under R.id.tag_key.
        if (view == null) {
            view = View.inflate(context, R.layout.cloud_store_item, null);
            holder = new BookViewHolder();
            holder.itemView = view;
            holder.authorView = (TextView) view.findViewById(R.id.alreBexAuthor);
            holder.nameView = (TextView) view.findViewById(R.id.alreBexName);
            holder.statusView = (TextView) view.findViewById(R.id.alreBexStatus);
            holder.timeView = (TextView) view.findViewById(R.id.alreBexTime);
            holder.coverView = (MultiShapeView) view.findViewById(R.id.alreBexCover);
            holder.selectedIconView = (ImageView) view.findViewById(R.id.Id_cloud_selected_status);
            holder.includeView = view.findViewById(R.id.tvinclude);
            holder.discountBuyView = (TextView) view.findViewById(R.id.cloud_discount_buy);
            holder.arrowView = (View) view.findViewById(R.id.cloud_arrow_next);
            holder.voiceIconView = (View) view.findViewById(R.id.cover_voice_icon);
            holder.tipView = (TextView) view.findViewById(R.id.alreBexTip);
            Bitmap bitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_default);
            DrawableCover cover = new DrawableCover(context, null, bitmap, null, -1);
            holder.coverView.setBackgroundImageDrawable(cover);
            // The holder sits under a keyed tag because the plain tag is overwritten with the
            // bound item below.
            view.setTag(R.id.tag_key, holder);
        } else {
            holder = (BookViewHolder) view.getTag(R.id.tag_key);
        }

        // A null item leaves a recycled row showing its previous contents and tags.
        if (book == null) {
            return view;
        }

        bindHolder(holder, book);

        view.setBackgroundResource(R.drawable.bg_water_wave_rectangle);

        // Click handlers read the item back from this plain tag, and the row index from the
        // cloud_item_position tags on the row and its clickable children.
        view.setTag(book);
        view.setTag(R.id.cloud_item_position, index);
        holder.coverView.setTag(R.id.cloud_item_position, index);
        holder.statusView.setTag(R.id.cloud_item_position, index);
        holder.discountBuyView.setTag(R.id.cloud_item_position, index);

        // Set again on every bind because a recycled row keeps the listener from its previous use.
        if (!editMode) {
            view.setOnLongClickListener(longClickListener);
        } else {
            view.setOnLongClickListener(null);
        }
        return view;
    }

    protected abstract void bindHolder(BookViewHolder holder, T book);

    protected void notifySelectionChanged() {
        if (actionListener == null) {
            return;
        }
        // Both counters are sent together; nothing happens when no listener is set.
        actionListener.onCountChanged(selectedCount, inShelfSelectedCount);
    }

    protected void onAttachHost(CloudFragment.FragmentHost host) {
    }

    protected void confirmDeleteBooks() {
        APP.showDialog(APP.getString(R.string.remove_book), APP.getString(R.string.file_delete),
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int msg, Object object) {
                        // Dialog callback: msg 11 runs onDeleteRequested and logs tag "1"; 1 or
                        // any other value deletes nothing and logs tag "2".
                        if (msg == 1) {
                            ArrayMap<String, String> tm = new ArrayMap<>();
                            tm.put("tg", String.valueOf(2));
                            BEvent.event("cldshel_bkDel", tm);
                        } else if (msg == 11) {
                            onDeleteRequested();
                            ArrayMap<String, String> tm = new ArrayMap<>();
                            tm.put("tg", String.valueOf(1));
                            BEvent.event("cldshel_bkDel", tm);
                        } else {
                            ArrayMap<String, String> tm = new ArrayMap<>();
                            tm.put("tg", String.valueOf(2));
                            BEvent.event("cldshel_bkDel", tm);
                        }
                    }
                }, null);
    }

    protected void onDeleteRequested() {
    }

    /**
     * positions is a comma-separated list of indices such as "0,3,5", and the removal order relies
     * on them being ascending: with "0,3,5", indices 5, 3 and then 0 are removed. A non-number or
     * out-of-range index stops the loop and keeps the removals already done. It also skips
     * onEmptyChanged, but the view is still refreshed through finally.
     */
    public void removeBooks(String positions) {
        if (StringUtil.isEmpty(positions)) {
            return;
        }
        String[] longs = positions.split(",");
        if (longs == null || longs.length <= 0 || books == null) {
            return;
        }
        try {
            // Remove from the highest index down so earlier indices stay valid
            for (int i = longs.length - 1; i >= 0; i--) {
                // parseInt yields a primitive int, so List.remove(int) removes by position, not by
                // object.
                books.remove(Integer.parseInt(longs[i]));
            }
            if (actionListener != null) {
                boolean isEmpty = books.size() == 0 ? true : false;
                actionListener.onEmptyChanged(isEmpty);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            notifyDataSetChanged();
        }
    }

    /**
     * Marks every item and rebuilds both counters from scratch, e.g. 3 books with 2 on the shelf
     * give 3 and 2. The listener is told even for a null or empty list, with 0 and 0.
     */
    public void selectAll() {
        selectedCount = 0;
        inShelfSelectedCount = 0;
        if (books != null && books.size() > 0) {
            int length = books.size();
            for (int i = 0; i < length; i++) {
                T book = books.get(i);
                book.mSelect = true;
                selectedCount++;
                inShelfSelectedCount += book.mIsInBookShelf ? 1 : 0;
            }
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }

    public void setActionListener(SelectionListener listener) {
        this.actionListener = listener;
    }

    public void onItemClicked(TextView status, T cloudItem) {
    }

    /**
     * Removes by equals(); the listener and the view are refreshed only when an item was actually
     * removed.
     */
    public void removeBook(T cloudItem) {
        if (books == null || books.size() <= 0) {
            return;
        }
        if (books.remove(cloudItem)) {

            if (actionListener != null) {
                actionListener.onEmptyChanged(books.size() == 0);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Moves the counters by one step from the item's new state, so they must match the flags
     * beforehand; if they may not, use recountSelected instead.
     */
    public void toggleSelect(T cloudItem) {
        cloudItem.mSelect = !cloudItem.mSelect;
        if (cloudItem.mSelect) {
            selectedCount++;
            inShelfSelectedCount += cloudItem.mIsInBookShelf ? 1 : 0;
        } else {
            selectedCount--;
            inShelfSelectedCount -= cloudItem.mIsInBookShelf ? 1 : 0;
        }
        notifySelectionChanged();
    }

    /**
     * Flags are cleared without counting, since both counters end at zero.
     */
    public void clearSelection() {
        selectedCount = 0;
        inShelfSelectedCount = 0;
        if (books != null && books.size() > 0) {
            int length = books.size();
            for (int i = 0; i < length; i++) {
                T book = books.get(i);
                book.mSelect = false;
            }
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }

    public void setStatusListener(IAlreBexStatus status) {
        this.status = status;
    }

    /**
     * Rebuilds the counters from the mSelect flags already on the items, e.g. after setBooks
     * supplies items that arrive preselected.
     */
    public void recountSelected() {
        selectedCount = 0;
        inShelfSelectedCount = 0;
        if (books != null && books.size() > 0) {
            int length = books.size();
            for (int i = 0; i < length; i++) {
                T book = books.get(i);
                if (book.mSelect) {
                    selectedCount++;
                    inShelfSelectedCount += book.mIsInBookShelf ? 1 : 0;
                }
            }
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;

    }

    /**
     * Views of one row, filled once at inflate time; fields whose ids are absent from the layout
     * stay null.
     */
    public class BookViewHolder {
        public View itemView;
        public TextView timeView;
        public View includeView;
        public MultiShapeView coverView;
        public ImageView selectedIconView;
        public TextView statusView;
        public TextView discountBuyView;
        public View voiceIconView;
        public View arrowView;
        public TextView authorView;
        public TextView nameView;
        public TextView tipView;
        public String text;

        /**
         * key only decides whether to highlight; the text matched is always
         * SearchHighlighter.keyword. Each occurrence is wrapped by the cloud_search_text format
         * string and rendered as HTML. An empty author clears the view.
         */
        public void setAuthor(String author, String key) {
            if (authorView == null) {
                return;
            }
            if (TextUtils.isEmpty(author)) {
                authorView.setText("");
            } else if (TextUtils.isEmpty(key)) {
                authorView.setText(author);
            } else {
                author = author.replace(SearchHighlighter.keyword, String.format(APP.getString(R.string.cloud_search_text), SearchHighlighter.keyword));
                authorView.setText(Html.fromHtml(author));
            }
        }

        /**
         * Same rules as setAuthor, applied to nameView.
         */
        public void setName(String name, String key) {
            if (authorView == null) {
                return;
            }
            if (TextUtils.isEmpty(name)) {
                nameView.setText("");
            } else if (TextUtils.isEmpty(key)) {
                nameView.setText(name);
            } else {
                name = name.replace(SearchHighlighter.keyword, String.format(APP.getString(R.string.cloud_search_text), SearchHighlighter.keyword));
                nameView.setText(Html.fromHtml(name));
            }
        }
    }

    /**
     * Receives selection counts after each change, emptiness after removals, and every item click
     * before the item is checked.
     */
    public interface SelectionListener {

        void onCountChanged(int selected, int inShelf);

        void onEmptyChanged(boolean isEmpty);

        void onItemAction(View view);
    }

}
