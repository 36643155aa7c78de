/*
 * Returns a cursor from the shared DBAdapter over the books whose shelfhide column is not 1.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * 查询书架上未隐藏的书
 */
public final class HiddenShelfQuery {

    public Cursor queryHiddenBooks() {
        StringBuilder selection = new StringBuilder();
        selection.append("shelfhide<>1");
        return DBAdapter.getInstance().queryBooks(selection.toString(), null, null);
    }
}
