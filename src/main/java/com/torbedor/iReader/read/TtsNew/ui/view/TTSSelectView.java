/*
 * Builds a vertical list of tappable option rows under a bold title, shows one option as checked,
 * and reports taps to a listener. setOptions rebuilds every row and stores each row's text and
 * mark views on its TTSSelectBean. It then restyles those views from checkedIndex. A tap or a
 * setSelectedIndex call changes checkedIndex and restyles again. The option list and checkedIndex
 * are set separately, so a checked index set before setOptions still applies to the new rows.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.read.TtsNew.bean.TTSSelectBean;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom-sheet list of options (speeds, sleep-timer lengths) under a title: the checked option
 * is bold with a mark; tapping an option checks it and tells the OnSelectListener. Each option
 * keeps its row's views (TTSSelectBean.textView, imageView) until release.
 */
public class TTSSelectView extends LinearLayout {

    public interface OnSelectListener {
        void onSelect(int index, TTSSelectBean selectOption);
    }

    private final TextView titleView;
    private final LinearLayout optionsLayout;
    /**
     * Never null, because setOptions turns a null list into an empty one, so updateChecked and
     * release can iterate it without checks.
     */
    private List<TTSSelectBean> options = new ArrayList<>();
    private OnSelectListener onSelectListener;
    /**
     * -1 means nothing is checked; updateChecked compares each row index with it, so any value
     * outside 0..size-1 leaves every row unchecked.
     */
    private int checkedIndex = -1;

    public TTSSelectView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Util.dipToPixel2(20);
        setPadding(padding, padding, padding, 0);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView);
        optionsLayout = new LinearLayout(context);
        optionsLayout.setOrientation(VERTICAL);
        addView(optionsLayout);
    }

    /**
     * The list is kept by reference, and createRow overwrites each bean's textView and imageView.
     * checkedIndex is not reset, so if index 2 was checked it stays checked in a newly set
     * five-item list.
     */
    public void setOptions(List<TTSSelectBean> options, String title) {
        this.options = options == null ? new ArrayList<TTSSelectBean>() : options;
        setTitle(title);
        // Old rows are dropped before new ones are added, so each row's position in optionsLayout
        // matches its index in the list.
        optionsLayout.removeAllViews();
        for (int i = 0; i < this.options.size(); i++) {
            optionsLayout.addView(createRow(i, this.options.get(i)));
        }
        // New rows show their mark, so this pass is what hides the mark on every unchecked row.
        updateChecked();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Checks the option at index (an index outside the list checks none). */
    public void setSelectedIndex(int index) {
        checkedIndex = index;
        updateChecked();
    }

    /**
     * Same as setSelectedIndex: it restyles the rows but does not call the listener.
     */
    public void setCheckedIndex(int index) {
        setSelectedIndex(index);
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /** Drops the listener and the options' row views. */
    public void release() {
        onSelectListener = null;
        for (TTSSelectBean option : options) {
            option.textView = null;
            option.imageView = null;
        }
    }

    /**
     * Makes one horizontal row: the text takes the remaining width (weight 1) and a 16dp mark sits
     * at the right. The click handler captures index and option, so the rows must be rebuilt
     * whenever the list changes.
     */
    private View createRow(final int index, final TTSSelectBean option) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(Util.dipToPixel2(48));
        TextView text = new TextView(getContext());
        text.setText(option.content);
        row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView mark = new ImageView(getContext());
        mark.setImageResource(R.drawable.seek_bar_thumb);
        row.addView(mark, new LayoutParams(Util.dipToPixel2(16), Util.dipToPixel2(16)));
        option.textView = text;
        option.imageView = mark;
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rows are restyled before the listener runs, so getCheckedIndex already
                // returns index inside onSelect.
                setSelectedIndex(index);
                if (onSelectListener != null) {
                    onSelectListener.onSelect(index, option);
                }
            }
        });
        return row;
    }

    private void updateChecked() {
        for (int i = 0; i < options.size(); i++) {
            TTSSelectBean option = options.get(i);
            boolean checked = i == checkedIndex;
            // After release the views are null; those rows are skipped instead of failing.
            if (option.textView != null) {
                option.textView.setTypeface(checked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            if (option.imageView != null) {
                option.imageView.setVisibility(checked ? VISIBLE : GONE);
            }
        }
    }
}
