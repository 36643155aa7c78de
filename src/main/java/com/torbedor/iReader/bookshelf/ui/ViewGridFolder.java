package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.callbacks.DragCallback;
import com.vellelor.cata.zyts.callbacks.OnBookDragListener;
import com.vellelor.cata.zyts.callbacks.ShelfFolderListener;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;

import java.util.List;

/**
 * One page of the folder pager: the grid of the books in one folder. The page's view id is its
 * place in the pager, so the screen finds the page shown by the pager's current index.
 */
public class ViewGridFolder extends AbsViewGridBookShelf {

    private String folderName;
    private int position;
    private Fragment fragment;
    private OnBookClickListener clickListener;
    private ShelfFolderListener folderChangeListener;
    private OnBookDragListener dragListener;
    private DragCallback dragEndListener;
    private boolean editMode;

    public ViewGridFolder(Context context) {
        super(context);
        init();
    }

    public ViewGridFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setNumColumns(GridView.AUTO_FIT);
        setColumnWidth(getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_with));
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setSelector(android.R.color.transparent);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, 0);
                }
            }
        });
    }

    /** Makes this the page for a folder at a place in the pager, and fills it with the folder's books. */
    public void bindFolder(String folderName, int position) {
        this.folderName = folderName;
        this.position = position;
        setId(position);
        setAdapter(new FolderGridAdapter(getContext(), folderBooks()));
    }

    /** The folder's books as the shelf holds them (with their edit-mode checks), read again if the shelf changed. */
    private List<ShelfItem> folderBooks() {
        BookshelfManager.getInstance().ensureLoaded();
        List<ShelfItem> books = BookshelfManager.getInstance().getFolderBooks(folderName);
        return books != null ? books : BookshelfManager.getInstance().loadFolderBooks(folderName);
    }

    @Override
    protected int getFolderColumns() {
        return getNumColumns();
    }

    @Override
    protected int getFolderLayoutId() {
        return 0;
    }

    /** The folder was renamed: the page keeps the new name. */
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    /** The folder (shelf class) the page shows. */
    public String getCategory() {
        return folderName;
    }

    public int getPosition() {
        return position;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Ties the page to the screen showing it. */
    public void attachTo(Fragment fragment) {
        setFragment(fragment);
    }

    public void setClickListener(OnBookClickListener listener) {
        this.clickListener = listener;
    }

    public void setFolderChangeListener(ShelfFolderListener listener) {
        this.folderChangeListener = listener;
    }

    public void setDragListener(OnBookDragListener listener) {
        this.dragListener = listener;
    }

    public void setDragEndListener(DragCallback listener) {
        this.dragEndListener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof FolderGridAdapter) {
            ((FolderGridAdapter) adapter).setEditMode(editMode);
        }
    }

    /**
     * rebind: reads the folder's books again (the folder listener is told the folder changed);
     * else only redraws the cells.
     */
    public void refreshFolderViews(boolean rebind) {
        ListAdapter adapter = getAdapter();
        if (rebind && adapter instanceof FolderGridAdapter) {
            ((FolderGridAdapter) adapter).setBooks(folderBooks());
            if (folderChangeListener != null) {
                folderChangeListener.onFolder(folderName);
            }
        } else {
            invalidateViews();
        }
    }
}
