/*
 * Keeps one shared registry of CommonWindow instances keyed by an int and relays popup show,
 * click, dismiss and typed events to the listeners that were set. Windows are stored in a
 * LinkedHashMap, which keeps insertion order and holds at most one window per key. addWindow shows
 * a window as it registers it, and removeWindow dismisses it as it unregisters it. Each listener
 * is a single slot, so setting one replaces the previous one, and notify calls made while a slot
 * is empty are dropped.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.text.TextUtils;

import java.util.LinkedHashMap;

public class PopupWindowManager {
    private static PopupWindowManager instance;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_FOUR = 4;

    private LinkedHashMap<Integer, CommonWindow> windows = new LinkedHashMap<>();
    private TextCallback showListener;
    private ResultCallback dismissListener;
    private EventCallback clickListener;

    private PopupWindowManager() {
    }

    private TypedEventListener typedListener;

    /**
     * The instance is created lazily with double-checked locking, so the constructor runs under
     * the class lock.
     */
    public static PopupWindowManager getInstance() {
        if (instance == null) {
            synchronized (PopupWindowManager.class) {
                if (instance == null) {
                    instance = new PopupWindowManager();
                }
            }
        }
        return instance;
    }

    public boolean isEmpty() {
        return windows.size() == 0;
    }

    /**
     * Only the map entry for the key is removed, and the window dismissed is the one passed in,
     * which need not be the one stored under that key. Nothing happens when the key is unknown.
     */
    public void removeWindow(int netType, CommonWindow win) {
        if (!windows.containsKey(netType)) {
            return;
        }
        windows.remove(netType);
        win.dismiss();
    }

    public void setShowListener(TextCallback showListener) {
        this.showListener = showListener;
    }

    public void setDismissListener(ResultCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setClickListener(EventCallback clickListener) {
        this.clickListener = clickListener;
    }

    public void setTypedListener(TypedEventListener typedListener) {
        this.typedListener = typedListener;
    }

    public void addWindow(int netType, CommonWindow win) {
        // A key already present is left as is, so a second window for the same key is neither
        // stored nor shown.
        if (windows.containsKey(netType)) {
            return;
        }
        windows.put(netType, win);
        // A null window still occupies its key, which makes isEmpty false and blocks later windows
        // for that key.
        if (win != null) {
            win.show();
        }
    }

    public void notifyClick(String text) {
        // Null or empty text is dropped, so listeners only receive non-empty strings; the other
        // notify methods apply the same rule.
        if (clickListener != null && !TextUtils.isEmpty(text)) {
            clickListener.onEvent(text);
        }
    }

    public void notifyShow(String text) {
        if (showListener != null && !TextUtils.isEmpty(text)) {
            showListener.onText(text);
        }
    }

    /**
     * KIND_ONE maps to STATE_ONE and KIND_TWO to STATE_TWO; any other type, including KIND_THREE,
     * is ignored.
     */
    public void notifyTyped(int type, String id) {
        if (typedListener != null && !TextUtils.isEmpty(id)) {
            switch (type) {
                case PopupHelper.KIND_ONE:
                    typedListener.onTypedEvent(id, PopupCallback.STATE_ONE);
                    break;
                case PopupHelper.KIND_TWO:
                    typedListener.onTypedEvent(id, PopupCallback.STATE_TWO);
                    break;
            }
        }
    }

    public void notifyDismiss(String text) {
        if (dismissListener != null && !TextUtils.isEmpty(text)) {
            dismissListener.onResult(text);
        }
    }
}
