/*
 * Holds its own list of a folder's shelf items and renders each one as a BookImageView cell. The
 * selection helpers count the items' checked flags, so changing a flag on an item and then calling
 * notifyDataSetChanged updates both the counts and the cells.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.iReader.bookshelf.item.ShelfItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of one open folder, one cell each. In edit mode a cell shows whether its book is
 * checked.
 */
public class FolderGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds a copy of the item references, so later changes to the caller's list are not seen
     * until setBooks is called.
     */
    private final List<ShelfItem> books = new ArrayList<>();
    private boolean editMode;

    public FolderGridAdapter(Context context, List<ShelfItem> books) {
        this.context = context;
        if (books != null) {
            this.books.addAll(books);
        }
    }

    public void setBooks(List<ShelfItem> books) {
        this.books.clear();
        if (books != null) {
            this.books.addAll(books);
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        int count = 0;
        // Walks the whole list, so hidden books are counted as well.
        for (ShelfItem book : books) {
            if (book.checked) {
                count++;
            }
        }
        return count;
    }

    /** True when the folder has books and every one is checked. */
    public boolean isAllSelected() {
        // The empty check keeps an empty folder from reporting all selected, since a count of 0
        // would otherwise equal a size of 0.
        return !books.isEmpty() && getSelectedCount() == books.size();
    }

    /** True when at least one book shows in the folder (hidden books don't). */
    public boolean hasVisibleItems() {
        for (ShelfItem book : books) {
            if (!book.isHidden()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public ShelfItem getItem(int position) {
        // Positions outside the list give null instead of throwing.
        return position >= 0 && position < books.size() ? books.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view that is not a BookImageView is replaced by a new cell.
        BookImageView view = convertView instanceof BookImageView ? (BookImageView) convertView
                : new BookImageView(context);
        ShelfItem book = getItem(position);
        // Clearing first wipes what a recycled cell showed for its previous book before this book
        // is added.
        view.clearAll();
        view.setEditMode(editMode);
        view.isFolder = false;
        view.setTitle(book.name);
        view.addBook(book);
        view.bindSubtitle(new LabelDrawable(), book.name);
        if (editMode) {
            // In edit mode, checked books show as Selected and the rest as Edit. Outside edit mode
            // every cell is Normal, whatever its checked flag says.
            view.setStatus(book.checked ? BookImageView.ImageStatus.Selected : BookImageView.ImageStatus.Edit);
        } else {
            view.setStatus(BookImageView.ImageStatus.Normal);
        }
        view.loadCover();
        return view;
    }
}
