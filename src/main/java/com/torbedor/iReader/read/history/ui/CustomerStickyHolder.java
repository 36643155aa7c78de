package com.torbedor.iReader.read.history.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.Util;

/**
 * The sticky section header of the reading history (a period such as "今天"). Its view's tag is
 * true, which marks it as sticky for StickyItemDecoration.
 */
public class CustomerStickyHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;

    public CustomerStickyHolder(Context context) {
        super(new TextView(context));
        titleView = (TextView) itemView;
        titleView.setTag(true);
        titleView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dipToPixel2(36)));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(Util.dipToPixel2(20), 0, Util.dipToPixel2(20), 0);
        titleView.setTextSize(14);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setBackgroundColor(0xFFFFFFFF);
        titleView.setTextColor(0xD9000000);
    }

    /** The header row's title is the period it heads. */
    public void bind(ReadHistoryModel model, int position) {
        titleView.setText(model.bookName);
    }
}
