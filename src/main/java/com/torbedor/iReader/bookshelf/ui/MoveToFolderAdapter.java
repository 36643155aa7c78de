package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders the picked books can be moved into, one folder cell each (named, with the covers of
 * its first books), read from a cursor of shelfitem folder rows. With withShelf, a first cell
 * stands for the shelf itself, to take the books out of their folder.
 */
public class MoveToFolderAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> folders = new ArrayList<>();

    public MoveToFolderAdapter(Context context, GridView gridView, Cursor cursor, boolean withShelf) {
        this.context = context;
        if (withShelf) {
            folders.add(context.getString(R.string.bksh_all_class));
        }
        if (cursor != null) {
            int column = cursor.getColumnIndex("shelfItemClass");
            while (cursor.moveToNext()) {
                folders.add(cursor.getString(column));
            }
            cursor.close();
        }
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public String getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookImageView view = convertView instanceof BookImageView ? (BookImageView) convertView
                : new BookImageView(context);
        String folder = getItem(position);
        view.clearAll();
        // The panel opens from the edit bar: its cells draw as edit-mode cells, which is where a
        // move's pending badge (and the end of the move it runs) is drawn.
        view.setEditMode(true);
        view.isFolder = true;
        view.setTitle(folder);
        List<ShelfItem> books = BookshelfManager.getInstance().getFolderBooks(folder);
        if (books != null) {
            for (ShelfItem book : books) {
                view.addBook(book);
            }
        }
        view.bindSubtitle(new LabelDrawable(), folder);
        view.loadCover();
        return view;
    }
}
