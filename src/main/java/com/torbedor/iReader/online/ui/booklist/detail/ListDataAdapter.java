/*
 * Base list adapter that serves items from a list that may be null, lets callers append pages of
 * items, and dismisses its dialog helper's dialog on configuration changes in multi-window mode;
 * subclasses supply the row views.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;

import java.util.ArrayList;

/**
 * data adaptor of List
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

    protected Context context;
    protected String name;
    protected ArrayList<T> items;
    protected LayoutInflater inflater;
    protected ListDialogHelper dialogHelper;

    /**
     * The list reference is stored, not copied, so later appends through addItems also grow the
     * list the caller passed in.
     */
    public ListDataAdapter(Context context, ArrayList<T> items, String name) {
        this.context = context;
        this.items = items;
        this.name = name;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which is why getItem also guards against null.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ignores null or empty input and creates the list on first use; it does not call
     * notifyDataSetChanged, so the caller must refresh the view after appending.
     */
    public void addItems(ArrayList<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (items == null) {
            items = new ArrayList<T>();
        }
        items.addAll(items.size(), data);
    }

    public void onConfigChanged(Configuration newConfig) {
        if (APP.isInMultiWindowMode) {
            if (dialogHelper != null) {
                dialogHelper.tryDimissAlertDialog();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

}
