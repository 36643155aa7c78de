package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A dialog at the bottom of the screen that lists options, one row each, in the map's order. A tap
 * tells the listener the row and the option's key (as the id), then closes the dialog.
 */
public class ListDialogHelper {

    private final List<Integer> keys = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private ListView listView;

    public ListDialogHelper(Context context, Map<Integer, String> options) {
        if (options != null) {
            for (Map.Entry<Integer, String> e : options.entrySet()) {
                keys.add(e.getKey());
                texts.add(e.getValue());
            }
        }
    }

    /** Marks the row at position as the chosen one. */
    public void updateView(int position) {
        if (listView != null && position >= 0 && position < texts.size()) {
            listView.setItemChecked(position, true);
        }
    }

    public ZYDialog buildDialogSys(Context context, final OnZYItemClickListener listener) {
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, texts));
        final ZYDialog dialog = ZYDialog.newDialog(context).setGravity(Gravity.BOTTOM).setRootView(listView).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(dialog, parent, view, position, keys.get(position));
                }
                dialog.dismiss();
            }
        });
        lastDialog = dialog;
        return dialog;
    }

    private ZYDialog lastDialog;

    /** Closes the dialog built last, if it is showing. */
    public void tryDimissAlertDialog() {
        if (lastDialog != null && lastDialog.isShowing()) {
            lastDialog.dismiss();
        }
    }
}
