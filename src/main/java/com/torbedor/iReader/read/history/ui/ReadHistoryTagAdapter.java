/*
 * Shows tag strings as pill-shaped TextViews built in code, and marks the row whose text matches
 * selectedTag, ignoring case, as selected and bold. setTags replaces both the list and the
 * selection; setSelectedTag changes only the selection. A click only forwards the row's tag to the
 * optional OnTagClickListener and then reports it to the analytics helper. The adapter never
 * changes the selection on its own, so the listener must call setSelectedTag for the highlight to
 * move.
 */
package com.torbedor.iReader.read.history.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class ReadHistoryTagAdapter extends RecyclerView.Adapter<ReadHistoryTagAdapter.TagHolder> {
    private List<String> tags;
    private String selectedTag;
    private OnTagClickListener tagClickListener;

    @Override
    public int getItemCount() {
        // Reads tags directly, so setTags must run before the adapter is attached to a
        // RecyclerView.
        return tags.size();
    }

    public void setTags(List<String> tags, String selectedTag) {
        this.tags = tags;
        this.selectedTag = selectedTag;
        // Full refresh, because both the row list and the highlighted row may have changed.
        notifyDataSetChanged();
    }

    public void setSelectedTag(String selectedTag) {
        this.selectedTag = selectedTag;
        // Every row is rebound, since both the previously selected row and the newly selected row
        // change appearance.
        notifyDataSetChanged();
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Sizes are given in dp and converted to pixels for the screen density: 16dp of side
        // padding and a fixed 30dp row height.
        int paddingH = Util.dipToPixel2(context, 16);
        int height = Util.dipToPixel2(context, 30);
        TextView textView = new TextView(context);
        textView.setIncludeFontPadding(false);
        // The text color and background are selectors, so they follow the setSelected state
        // applied in TagHolder.bind.
        textView.setTextColor(APP.getResources().getColorStateList(R.color.selector_color_tag_readhistory));
        textView.setBackgroundResource(R.drawable.selector_bg_tag_readhistory);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setPadding(paddingH, 0, paddingH, 0);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        return new TagHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull final TagHolder holder, int position) {
        final String tag = tags.get(position);
        // A null selectedTag makes equalsIgnoreCase return false, so no row is highlighted.
        final boolean isSelected = tag.equalsIgnoreCase(selectedTag);
        holder.bind(tag, isSelected);
        // The listener is replaced on every bind so that it captures the tag of the row's current
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(tag);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public String getSelectedTag() {
        return selectedTag;
    }

    public static class TagHolder extends RecyclerView.ViewHolder {
        private TextView tagView;

        public TagHolder(@NonNull TextView itemView) {
            super(itemView);
            tagView = itemView;
        }

        public void bind(String tag, boolean isSelected) {
            tagView.setText(tag);
            tagView.setSelected(isSelected);
            // Selected rows use bold and all others use normal weight, which resets recycled views
            // that were bold before.
            Typeface typeface = isSelected ? Typeface.create(Typeface.DEFAULT, Typeface.BOLD) : Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            tagView.setTypeface(typeface);
        }
    }
}
