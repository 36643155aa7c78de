package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.voice.media.VoiceMediaManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The shelf's data as the start-up sees it: the welcome screen reads the shelf ahead of the
 * shelf screen, so that opens with its books at hand. It also holds the shelf screen's edit state:
 * the mode the shelf is in and the books picked while editing (each picked book is also marked
 * checked); listeners hear when the picks change.
 */
public class ShelfManager {
    private static final ShelfManager INSTANCE = new ShelfManager();

    public static ShelfManager getInstance() {
        return INSTANCE;
    }

    /** Reads the shelf from the database, if it has not been read yet. */
    public void preload() {
        BookshelfManager.getInstance().ensureLoaded();
    }

    /**
     * After an upgrade that changed the reading themes the shelf read so far is out of date, so
     * the next load reads it again.
     */
    public void migrateTheme() {
        BookshelfManager.getInstance().markDirty();
    }

    /** Loads the shelf; force reads it again even when it is loaded. */
    public void load(boolean force) {
        if (force) {
            BookshelfManager.getInstance().markDirty();
        }
        BookshelfManager.getInstance().ensureLoaded();
    }

    /** Told that the shelf's picks changed; flag: what changed (FLAG_SELECTION). */
    public interface ShelfListener {
        void onChanged(int flag);
    }

    public static final int FLAG_SELECTION = 1;

    private final ConcurrentHashMap<Long, ShelfItem> selected = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<ShelfListener> listeners = new CopyOnWriteArrayList<>();
    private volatile ShelfMode mode = ShelfMode.Normal;
    private volatile boolean syncing;

    /** The key a book is picked under: its booklist row id, which the moves and deletes write by. */
    private static long keyOf(ShelfItem item) {
        return item.id;
    }

    public ShelfMode getMode() {
        return mode;
    }

    public void setMode(ShelfMode mode) {
        this.mode = mode;
    }

    /** Sets the mode; going back to Normal drops every pick. */
    public void setShelfMode(ShelfMode mode) {
        this.mode = mode;
        if (mode == ShelfMode.Normal) {
            clearSelection();
        }
    }

    /** Keeps a picked book picked, with its fields as now changed (e.g. moved to another folder). */
    public void saveItem(ShelfItem item) {
        if (item != null && selected.containsKey(keyOf(item))) {
            selected.put(keyOf(item), item);
        }
    }

    /** Drops the book picked under key from the picks (it has been moved away). */
    public void detachItem(Long key) {
        ShelfItem item = key == null ? null : selected.remove(key);
        if (item != null) {
            item.checked = false;
        }
    }

    /** Picks item (picking it again keeps it picked). */
    public void selectItem(ShelfItem item) {
        if (item == null) {
            return;
        }
        item.checked = true;
        selected.put(keyOf(item), item);
        notifyChanged();
    }

    /** Picks item, or drops it when it is picked already. */
    public void handleItemSelect(ShelfItem item) {
        if (item == null) {
            return;
        }
        if (selected.remove(keyOf(item)) != null) {
            item.checked = false;
        } else {
            item.checked = true;
            selected.put(keyOf(item), item);
        }
        notifyChanged();
    }

    /** The picked books, by key. */
    public ConcurrentHashMap<Long, ShelfItem> getShelfItems() {
        return selected;
    }

    public ConcurrentHashMap<Long, ShelfItem> getSelectedBooks() {
        return selected;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** Outside edit mode nothing stays picked; listeners hear the state either way. */
    public void refreshSelection() {
        if (mode == ShelfMode.Normal) {
            clearSelection();
        }
        notifyChanged();
    }

    /** Back to the start: Normal mode, nothing picked. */
    public void reset() {
        mode = ShelfMode.Normal;
        clearSelection();
    }

    private void clearSelection() {
        for (ShelfItem item : selected.values()) {
            item.checked = false;
        }
        selected.clear();
    }

    public void addListener(ShelfListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addShelfListener(ShelfListener listener) {
        addListener(listener);
    }

    public void removeListener(ShelfListener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged() {
        for (ShelfListener l : listeners) {
            l.onChanged(FLAG_SELECTION);
        }
    }

    /** Whether text-to-speech is reading a book. */
    public boolean isTtsPlaying() {
        return TtsHelper.isRunning();
    }

    /** Whether an audio book is playing. */
    public boolean isVoicePlaying() {
        return VoiceMediaManager.getInstance().getPlayState() == VoiceMediaManager.STATE_PLAYING;
    }

    /** Whether the shelf is being synced with the server. */
    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }
}
