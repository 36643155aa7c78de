package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.vellelor.cata.zyts.callbacks.DragCallback;
import com.vellelor.cata.zyts.callbacks.OnBookLongPressListener;
import com.vellelor.cata.zyts.callbacks.Runnable0Callback;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;

/**
 * The shelf's grid of books and folders. A tap on a cell goes to the click listener (part 0, the
 * cover), a long press to the long-press listener; a book dragged out of a folder and let go over
 * the grid is dropped onto the shelf here.
 */
public class ViewGridBookShelf extends AbsViewGridBookShelf {

    /** Told when the grid drops its touch state. */
    public interface OnResetListener {
        void onReset();
    }

    /** Told when the grid has laid out its first cells. */
    public interface GridLoadListener {
        void onLoaded();
    }

    /** While true the grid keeps its cells where they are (set during a drop animation). */
    public boolean skipLayout;
    /** The position a dragged book is over, -1 when none. */
    public int dragPosition = -1;

    private BookImageView touchedView;
    private GridLoadListener gridLoadListener;
    private OnBookClickListener clickListener;
    private OnBookLongPressListener longPressListener;
    private DragCallback dragEndListener;
    /** The header frame (a ViewShelfHeadParent) the grid scrolls under. */
    private FrameLayout headParent;
    private Runnable0Callback refreshCallback;
    private Fragment fragment;
    private boolean editMode;
    private boolean touchEnabled = true;
    private int scrollOffset;

    public ViewGridBookShelf(Context context) {
        super(context);
        init();
    }

    public ViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, 0);
                }
            }
        });
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (longPressListener == null || !(view instanceof BookImageView)) {
                    return false;
                }
                touchedView = (BookImageView) view;
                longPressListener.onLongPress(touchedView, position);
                return true;
            }
        });
    }

    @Override
    protected int getFolderColumns() {
        return getNumColumns();
    }

    @Override
    protected int getFolderLayoutId() {
        return 0;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setGridLoadListener(GridLoadListener listener) {
        this.gridLoadListener = listener;
    }

    public void setClickListener(OnBookClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongPressListener(OnBookLongPressListener listener) {
        this.longPressListener = listener;
    }

    public void setDragEndListener(DragCallback listener) {
        this.dragEndListener = listener;
    }

    public void setHeadParent(FrameLayout headParent) {
        this.headParent = headParent;
    }

    /** Asked to refresh the shelf (and sync it) after the grid changed the order of the books. */
    public void setRefreshCallback(Runnable0Callback callback) {
        this.refreshCallback = callback;
    }

    public void setTouchedView(BookImageView view) {
        this.touchedView = view;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof ShelfGridAdapter) {
            ((ShelfGridAdapter) adapter).setEditMode(editMode);
        }
    }

    /** The top of the first row as it scrolls (0 once it has gone above the grid's top). */
    public void onScrolledOffset(int offset) {
        this.scrollOffset = offset;
    }

    /** The room above the first row at rest. */
    public int getHeaderOffset() {
        return getPaddingTop();
    }

    /** Pull-to-refresh is offered only outside edit mode, with the first row fully down. */
    public boolean canRefresh() {
        if (editMode) {
            return false;
        }
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && scrollOffset >= getPaddingTop());
    }

    /** The cell at this adapter position, when it is on screen. */
    public BookImageView findBookView(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof BookImageView ? (BookImageView) child : null;
    }

    /** The cell on screen titled so: a book's name or a folder's. */
    public BookImageView getBookImageAt(String title) {
        return findCell(title, false);
    }

    /** The folder cell on screen with this name. */
    public BookImageView findFolderView(String folderName) {
        return findCell(folderName, true);
    }

    private BookImageView findCell(String title, boolean folderOnly) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BookImageView) {
                BookImageView cell = (BookImageView) child;
                if ((!folderOnly || cell.isFolder) && title.equals(cell.getTitle())) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** rebind: read the shelf again and fill the cells anew; else just redraw them. */
    public void refreshBookViews(boolean rebind) {
        ListAdapter adapter = getAdapter();
        if (rebind && adapter instanceof ShelfGridAdapter) {
            // Rebound cells follow the shelf's mode: in edit mode they are drawn to be picked.
            setEditMode(ShelfManager.getInstance().getMode() == ShelfMode.Edit_Normal);
        } else {
            invalidateViews();
        }
    }

    /**
     * A book dragged out of a folder lands at the front of the shelf, and a folder left empty goes;
     * the shelf is read again and the screen asked to refresh (and sync) it.
     */
    public void dropBook(ShelfItem item, BookDragView dragView) {
        DBAdapter.getInstance().updateBookClass(item.id, DBAdapter.CLASS_SHELF);
        DBAdapter.getInstance().updateShelfItemAll(item.id, DBAdapter.CLASS_SHELF, -1,
                DBAdapter.getInstance().queryFirstOrder() - 1, DBAdapter.SHELF_TYPE_BOOK);
        DBAdapter.getInstance().deleteFolderIfIsEmpty(item.className);
        BookshelfManager.getInstance().markDirty();
        resetDragState();
        clearDragState();
        dragView.dismiss();
        refreshBookViews(true);
        if (refreshCallback != null) {
            refreshCallback.invoke();
        }
    }

    public void resetDragState() {
        isDragging = false;
        pressedPosition = INVALID_POSITION;
    }

    /** Shows again every cell hidden while its book was dragged, and forgets the touched one. */
    public void clearDragState() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        touchedView = null;
    }

    /** Back to the first row, laid out anew (before the grid is shown again). */
    public void resetLayout() {
        skipLayout = false;
        scrollOffset = getPaddingTop();
        setSelection(0);
        requestLayout();
    }

    public void applyTheme() {
        invalidateViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // The finger that long-pressed a book lifts: the drag ends in edit mode, where taps pick books.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ShelfManager.getInstance().getMode() == ShelfMode.Eidt_Drag
                && fragment instanceof BookShelfFragment) {
            ((BookShelfFragment) fragment).onShelfModeChanged(ShelfMode.Edit_Normal, touchedView, null);
        }
        return handled;
    }

    @Override
    protected void layoutChildren() {
        if (skipLayout) {
            return;
        }
        super.layoutChildren();
        if (gridLoadListener != null && getChildCount() > 0) {
            gridLoadListener.onLoaded();
        }
    }
}
