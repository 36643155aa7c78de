/*
 * Display data for one shelf item: its title, counts, height, position, and checked and selected
 * flags that both start false.
 */
package com.torbedor.iReader.bookshelf.item;

public class ShelfItemInfo {
    public boolean checked = false;
    public int count;
    public int height;
    public int position;
    public boolean selected = false;
    public CharSequence title;
    public int total;
}
