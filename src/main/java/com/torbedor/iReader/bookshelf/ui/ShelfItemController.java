package com.torbedor.iReader.bookshelf.ui;

/**
 * Lets a shelf view query and change, by item position, whether items can be selected and are
 * selected, and read how many are selected.
 */
public interface ShelfItemController {

    /**
     * 某个item是否被选中
     */
    boolean isItemSelected(int position);

    /**
     * 设置某个item是否被选中
     */
    void setItemSelected(int position, boolean checked);

    /**
     * 获取选中的item数
     */
    int getSelectedCount();

    /**
     * item是否允许被选中
     */
    boolean canSelectItem(int position);
}
