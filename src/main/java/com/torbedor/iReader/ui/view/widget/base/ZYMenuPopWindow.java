package com.torbedor.iReader.ui.view.widget.base;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A small pop-up menu over a view: one line per item; a tap closes it and tells the listener the
 * item (its id as the id).
 */
public class ZYMenuPopWindow extends PopupWindow {
    private List<Item> items;
    private AdapterView.OnItemClickListener onItemClickListener;

    /** A menu line: the id the listener is told and its text. */
    public static class Item {
        public final int id;
        public final String title;

        public Item(int id, String title) {
            this.id = id;
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    public ZYMenuPopWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setOutsideTouchable(true);
    }

    public void setMenuItems(List<Item> items) {
        this.items = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Shows the menu at (x, y) in the window of anchor, placed by gravity. */
    public void show(View anchor, int gravity, int x, int y) {
        Context context = anchor.getContext();
        ListView list = new ListView(context);
        list.setBackgroundColor(0xffffffff);
        list.setAdapter(new ArrayAdapter<Item>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public long getItemId(int position) {
                return getItem(position).id;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setContentView(list);
        showAtLocation(anchor, gravity, x, y);
    }
}
