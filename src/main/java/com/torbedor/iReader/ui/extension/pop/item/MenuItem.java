package com.torbedor.iReader.ui.extension.pop.item;

/**
 * One item of a pop-up menu: its id (what a pick of it does) and its label.
 */
public class MenuItem {

    public int mId;
    public String mName;

    public MenuItem(int id, String name) {
        mId = id;
        mName = name;
    }
}
