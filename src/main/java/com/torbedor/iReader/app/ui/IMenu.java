package com.torbedor.iReader.app.ui;

import android.text.Html;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.base.ZYMenuPopWindow;
import com.vellelor.cata.zyts.R;

import java.util.ArrayList;

/**
 * The app's menus: the heights of the bars above and below them (the status bar and the bottom
 * navigation bar, measured once by the first screen) and the texts they show.
 */
public class IMenu {

    /** Height of the status bar above the menus, in px (0 until measured). */
    public static int MENU_HEAD_HEI = 0;
    /** Height of the navigation bar below the menus, in px. */
    public static int MENU_FOOT_HEI = 0;

    /**
     * The "load more" line of a list: text with the number of items left in it (in place of its
     * %d or %s, or after it), the number highlighted.
     */
    public static CharSequence file2ShelfHTML(String text, int count) {
        String num = "<font color=\"#E8554D\">" + count + "</font>";
        String html;
        if (text == null) {
            html = num;
        } else if (text.matches("(?s).*%(1\\$)?[ds].*")) {
            html = text.replaceFirst("%(1\\$)?[ds]", num);
        } else {
            html = text + num;
        }
        return Html.fromHtml(html);
    }

    /**
     * The bottom row of the reading menu: catalog (5), progress (6), brightness (3), night (14)
     * and settings (1), the ids the reading page's menu listener picks on.
     */
    public static ArrayList<com.torbedor.iReader.ui.extension.pop.item.MenuItem> initReadMenu() {
        ArrayList<com.torbedor.iReader.ui.extension.pop.item.MenuItem> items = new ArrayList<>();
        items.add(new com.torbedor.iReader.ui.extension.pop.item.MenuItem(5, APP.getString(R.string.read_menu_catalog)));
        items.add(new com.torbedor.iReader.ui.extension.pop.item.MenuItem(6, APP.getString(R.string.read_menu_progress)));
        items.add(new com.torbedor.iReader.ui.extension.pop.item.MenuItem(3, APP.getString(R.string.read_menu_bright)));
        items.add(new com.torbedor.iReader.ui.extension.pop.item.MenuItem(14, APP.getString(R.string.read_menu_night)));
        items.add(new com.torbedor.iReader.ui.extension.pop.item.MenuItem(1, APP.getString(R.string.read_menu_setting)));
        return items;
    }

    /** The menu of a message row: delete (id 3). */
    public static ArrayList<ZYMenuPopWindow.Item> initMessageMenu() {
        ArrayList<ZYMenuPopWindow.Item> items = new ArrayList<>();
        items.add(new ZYMenuPopWindow.Item(3, APP.getString(R.string.message_menu_delete)));
        return items;
    }
}
