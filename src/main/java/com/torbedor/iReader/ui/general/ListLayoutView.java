package com.torbedor.iReader.ui.general;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows every row of an adapter (a short list inside a scrolling
 * page); rows are made again when the adapter's data change. Views added after the rows (a
 * "more" footer) stay below them.
 */
public class ListLayoutView extends LinearLayout {
    private BaseAdapter mAdapter;
    private int mRowCount;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }
    };

    public ListLayoutView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ListLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fillRows();
    }

    private void fillRows() {
        removeViews(0, Math.min(mRowCount, getChildCount()));
        mRowCount = 0;
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            addView(mAdapter.getView(i, null, this), i);
            mRowCount++;
        }
    }
}
