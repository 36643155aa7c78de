package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the shelf's grid: one per entry of the shelf as BookshelfManager holds it, a book
 * or a folder (drawn with the covers of its first books). In edit mode each cell shows whether it
 * is picked: a book by its own check, a folder by how many of its books are checked.
 */
public class ShelfGridAdapter extends BaseAdapter {

    private final Context context;
    private boolean editMode;
    private final List<BookImageView> cells = new ArrayList<>();

    public ShelfGridAdapter(Context context, Fragment fragment) {
        this.context = context;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // A shelf marked dirty (books added, moved or removed) is read again before redrawing.
        BookshelfManager.getInstance().ensureLoaded();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        List<BookshelfManager.ShelfBean> list = BookshelfManager.getInstance().getShelfList();
        return list == null ? 0 : list.size();
    }

    @Override
    public BookshelfManager.ShelfBean getItem(int position) {
        return BookshelfManager.getInstance().getShelfItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookImageView view;
        if (convertView instanceof BookImageView) {
            view = (BookImageView) convertView;
        } else {
            view = new BookImageView(context);
            cells.add(view);
        }
        bind(view, getItem(position), editMode);
        return view;
    }

    /** Fills a cell with one shelf entry. */
    static void bind(BookImageView view, BookshelfManager.ShelfBean bean, boolean editMode) {
        view.clearAll();
        if (bean == null) {
            return;
        }
        view.isFolder = BookshelfManager.isFolder(bean);
        // The shelf's taps read a cell's editMode as "a folder in edit mode" (a tap picks its books).
        view.setEditMode(editMode && view.isFolder);
        int checked = 0;
        if (view.isFolder) {
            view.setTitle(bean.shelfItem.bookName);
            if (bean.folderBooks != null) {
                for (ShelfItem book : bean.folderBooks) {
                    view.addBook(book);
                    if (book.checked) {
                        checked++;
                    }
                }
            }
            view.setSelectedCount(checked);
        } else if (bean.book != null) {
            view.setTitle(bean.book.name);
            view.addBook(bean.book);
            checked = bean.book.checked ? 1 : 0;
        }
        view.bindSubtitle(new LabelDrawable(), view.getTitle());
        if (editMode) {
            view.setStatus(checked > 0 && !view.isFolder ? BookImageView.ImageStatus.Selected
                    : BookImageView.ImageStatus.Edit);
        } else {
            view.setStatus(BookImageView.ImageStatus.Normal);
        }
        view.loadCover();
    }

    /** Lets go of the cover pictures of every cell made. */
    public void release() {
        for (BookImageView cell : cells) {
            cell.recycleLayers();
        }
        cells.clear();
    }
}
