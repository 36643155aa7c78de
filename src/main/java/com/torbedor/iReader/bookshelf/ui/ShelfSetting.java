/*
 * Keeps the shelf's show type as one boolean in SPHelper and tells registered listeners when
 * setShowType actually changes it. getShowType reads the stored flag on every call, giving a list
 * when nothing is stored yet, and setShowType compares against that before writing, so setting the
 * current type stores nothing and notifies no one.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.DB.SPHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * How the shelf shows its books: SHOW_TYPE_LIST (a list) or SHOW_TYPE_GRID (covers), kept under
 * the same key the shelf screen reads. Listeners hear a change.
 */
public class ShelfSetting {

    public static final String KEY_SHOW_TYPE_IS_RECYCLER = "bookshelf_show_type_is_recycler";
    public static final int SHOW_TYPE_GRID = 0;
    public static final int SHOW_TYPE_LIST = 1;

    public interface OnShowTypeChangeListener {
        void onShowTypeChanged(int showType);
    }

    private static final ShelfSetting INSTANCE = new ShelfSetting();
    /**
     * Copy-on-write list, so a listener may add or remove listeners while being notified without
     * disturbing the loop below.
     */
    private final CopyOnWriteArrayList<OnShowTypeChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static ShelfSetting getInstance() {
        return INSTANCE;
    }

    public int getShowType() {
        return SPHelper.getInstance().getBoolean(KEY_SHOW_TYPE_IS_RECYCLER, true) ? SHOW_TYPE_LIST : SHOW_TYPE_GRID;
    }

    public void setShowType(int showType) {
        if (showType == getShowType()) {
            return;
        }
        // Any value other than SHOW_TYPE_LIST is stored as false and reads back as SHOW_TYPE_GRID.
        SPHelper.getInstance().setBoolean(KEY_SHOW_TYPE_IS_RECYCLER, showType == SHOW_TYPE_LIST);
        for (OnShowTypeChangeListener l : listeners) {
            l.onShowTypeChanged(showType);
        }
    }

    public void addListener(OnShowTypeChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnShowTypeChangeListener listener) {
        listeners.remove(listener);
    }
}
