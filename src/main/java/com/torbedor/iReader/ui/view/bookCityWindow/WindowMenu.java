/*
 * Plain data holder for a menu with a title, a subtitle, a footer and items. The item class is
 * package-private, so only this package can build items.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import java.util.ArrayList;

public class WindowMenu {

    public String title;
    public String subtitle;
    public String footer;

    public ArrayList<MenuItem2> items;

    static class MenuItem2 {

        public String label;
        public String icon;
        public String url;
        public String tag;
    }

}
