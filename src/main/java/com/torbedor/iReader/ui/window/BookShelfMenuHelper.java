/*
 * Builds a vertical white list of text rows in code, one row per shelf action, and sends every
 * row's click to one ClickCallback set later. The caller places the list via getRootView and tells
 * the actions apart by the clicked row's Integer tag. The rows are fixed at construction from
 * listShown and bookCount, so a change to either needs a new helper.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callbacks.ClickCallback;

/**
 * The shelf's "more" menu: one row per action, each row tagged with its action number (an
 * Integer) for the click listener. The display row offers the other style (covers while the list
 * is shown, the list while covers are); batch management is offered only when the shelf holds
 * books.
 */
public class BookShelfMenuHelper {

    /**
     * These are the Integer tags the click callback reads from the clicked view, so they only need
     * to differ from one another; the display row carries ITEM_GRID_STYLE or ITEM_LIST_STYLE
     * depending on listShown.
     */
    public static final int ITEM_GRID_STYLE = 13;
    public static final int ITEM_BATCH = 14;
    public static final int ITEM_CLOUD_SHELF = 15;
    public static final int ITEM_LIST_STYLE = 17;
    public static final int ITEM_SORT_NAME = 18;
    public static final int ITEM_SORT_TIME = 19;
    public static final int ITEM_WIFI = 8;
    public static final int ITEM_LOCAL_IMPORT = 9;
    public static final int ITEM_SUBSCRIBE_MGR = 21;

    private final LinearLayout rootView;
    private ClickCallback clickListener;
    private TextView subscribeMgrItem;

    /**
     * With listShown true and bookCount 0 there are seven rows: grid style, sort by name, sort by
     * time, cloud, wifi, local import, subscribe. With bookCount 3, batch is added as the second
     * row, for eight.
     */
    public BookShelfMenuHelper(Activity activity, boolean listShown, int bookCount) {
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        if (listShown) {
            addItem(activity, ITEM_GRID_STYLE, R.string.shelf_menu_grid_style);
        } else {
            addItem(activity, ITEM_LIST_STYLE, R.string.shelf_menu_list_style);
        }
        if (bookCount > 0) {
            addItem(activity, ITEM_BATCH, R.string.shelf_menu_batch);
        }
        addItem(activity, ITEM_SORT_NAME, R.string.shelf_menu_sort_name);
        addItem(activity, ITEM_SORT_TIME, R.string.shelf_menu_sort_time);
        addItem(activity, ITEM_CLOUD_SHELF, R.string.shelf_menu_cloud);
        addItem(activity, ITEM_WIFI, R.string.shelf_menu_wifi);
        addItem(activity, ITEM_LOCAL_IMPORT, R.string.shelf_menu_local);
        // Kept so that highLightSubscribeMgr can recolour this row; this row is added on every
        // path, so the field is set once the constructor returns.
        subscribeMgrItem = addItem(activity, ITEM_SUBSCRIBE_MGR, R.string.shelf_menu_subscribe);
    }

    private TextView addItem(Activity activity, int id, int textRes) {
        TextView item = new TextView(activity);
        item.setText(textRes);
        // The tag is how a listener tells the rows apart, since every row gets the same kind of
        // click handler.
        item.setTag(Integer.valueOf(id));
        item.setTextColor(Color.BLACK);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // The sides get 16 dp of padding and the top and bottom half of that; each row's height is
        // fixed at 48 dp when it is added below.
        int pad = Util.dipToPixel2(activity, 16);
        item.setPadding(pad, pad / 2, pad, pad / 2);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still gets the
                // clicks; while none is set, clicks are dropped.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        rootView.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Util.dipToPixel2(activity, 48)));
        return item;
    }

    public void setIBottomClickListener(ClickCallback listener) {
        clickListener = listener;
    }

    public View getRootView() {
        return rootView;
    }

    /** Marks the subscription-reminder item, to point the user at it. */
    public void highLightSubscribeMgr() {
        // Only the text colour changes; the row's tag and click handling stay the same.
        subscribeMgrItem.setTextColor(Color.RED);
    }
}
