/*
 * Moves every item currently in ShelfManager into one target, then reports the moved count on the
 * fragment's handler. When folderName equals the bksh_all_class string, items stay in the manager,
 * get the fixed shelf class, and a MoveItemRefreshRunnable is posted. Otherwise each item is
 * detached from the manager and put under folderName, the folder is pushed to first order, and a
 * MoveItemDoneRunnable is posted. Both paths mark BookshelfManager dirty, refresh the fragment and
 * clear the class names the moved items came from.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MoveBooksTask implements Runnable {
    final BookShelfFragment fragment;
    final String folderName;
    final Runnable onFinished;
    final BookImageView view;

    MoveBooksTask(BookShelfFragment fragment, String folderName, BookImageView view, Runnable onFinished) {
        this.fragment = fragment;
        this.folderName = folderName;
        this.view = view;
        this.onFinished = onFinished;
    }

    @Override // java.lang.Runnable
    public void run() {
        int count = 0;
        if (APP.getString(R.string.bksh_all_class).equals(this.folderName)) {
            ConcurrentHashMap<Long, ShelfItem> shelfs = ShelfManager.getInstance().getShelfItems();
            Iterator<Map.Entry<Long, ShelfItem>> iter = shelfs.entrySet().iterator();
            // Orders count down from one below the current first order, so moved items sort ahead
            // of it: a first order of 10 gives 9, 8, 7 for three items.
            int order = DBAdapter.getInstance().queryFirstOrder() - 1;
            LinkedList<String> classList = new LinkedList<>();
            // The loop runs only while keepMoving stays true. If it turns false elsewhere, the loop
            // stops early and count covers only the items already moved.
            this.fragment.keepMoving = true;
            while (iter.hasNext() && this.fragment.keepMoving) {
                Long key = iter.next().getKey();
                ShelfItem item = shelfs.get(key);
                String clzName = DBAdapter.getInstance().queryShelfItemClassById(key);
                // Folder-type class names are not collected in this branch, so clearInvalidClass
                // never gets them from here. The contains check keeps the list free of duplicates.
                if (!DBAdapter.isFolderTypeBookShelf(clzName) && !classList.contains(clzName)) {
                    classList.add(clzName);
                }
                item.className = "书架";
                ShelfManager.getInstance().saveItem(item);
                DBAdapter.getInstance().updateBookClass(key, "书架");
                DBAdapter.getInstance().updateShelfItemAll(key.longValue(), "书架", -1, order, 1);
                count++;
                order--;
            }
            BookshelfManager.getInstance().markDirty();
            this.fragment.refreshShelf();
            DBAdapter.getInstance().clearInvalidClass(classList);
            this.fragment.getHandler().post(new MoveItemRefreshRunnable(this, count));
            return;
        }
        ConcurrentHashMap<Long, ShelfItem> shelfs = ShelfManager.getInstance().getShelfItems();
        // Calling detachItem during this loop does not throw, since ConcurrentHashMap iterators
        // are weakly consistent.
        Iterator<Map.Entry<Long, ShelfItem>> iter = shelfs.entrySet().iterator();
        int order = DBAdapter.getInstance().queryFirstInFolderOrder(this.folderName) - 1;
        LinkedList<String> classList = new LinkedList<>();
        this.fragment.keepMoving = true;
        while (iter.hasNext() && this.fragment.keepMoving) {
            Long key = iter.next().getKey();
            ShelfItem item = shelfs.get(key);
            String clzName = DBAdapter.getInstance().queryShelfItemClassById(key);
            if (!classList.contains(clzName)) {
                classList.add(clzName);
            }
            ShelfManager.getInstance().detachItem(key);
            DBAdapter.getInstance().updateBookClass(key, this.folderName);
            // Here the order goes in a different argument position than in the other branch, and
            // -1 fills the slot that branch uses for it.
            DBAdapter.getInstance().updateShelfItemAll(key.longValue(), this.folderName, order, -1, 3);
            count++;
            order--;
        }
        BookshelfManager.getInstance().markDirty();
        this.fragment.refreshShelf();
        DBAdapter.getInstance().clearInvalidClass(classList);
        DBAdapter.getInstance().pushFolderToFirstOrder(this.folderName);
        this.fragment.getHandler().post(new MoveItemDoneRunnable(this, count));
    }
}
