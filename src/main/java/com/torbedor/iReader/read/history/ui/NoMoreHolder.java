/*
 * Builds the closing row of the reading history list: a full-width text view, 48 dp high, with
 * small centred grey text saying there is nothing more.
 */
package com.torbedor.iReader.read.history.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.tools.Util;

/**
 * The closing row of the reading history list: says there is nothing more.
 */
public class NoMoreHolder extends RecyclerView.ViewHolder {

    public NoMoreHolder(Context context) {
        super(new TextView(context));
        TextView textView = (TextView) itemView;
        // Tagged false, unlike the sticky header row, which is tagged true.
        textView.setTag(false);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dipToPixel2(48)));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setTextColor(0x66000000);
        textView.setText("没有更多了");
    }
}
