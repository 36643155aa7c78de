package com.torbedor.iReader.bookshelf.ui2;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.ui.ShelfManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Moves every item in ShelfManager's item map either to the shelf root or into the folder
 * val$className. It then posts the moved count to val$view on the fragment's handler.
 */
class ToolsShelfFragment$MoveItemsTask implements Runnable {
    final ToolsShelfFragment this$0;
    final String val$className;
    final BookImageView val$view;
    final Runnable val$runnable;

    ToolsShelfFragment$MoveItemsTask(ToolsShelfFragment fragment, String className, BookImageView bookImageView, Runnable runnable) {
        this.this$0 = fragment;
        this.val$className = className;
        this.val$view = bookImageView;
        this.val$runnable = runnable;
    }

    @Override
    public void run() {
        int itemCount;
        // A class name equal to the all-class string means the items move to the shelf root.
        boolean isAllClass = APP.getString(R.string.bksh_all_class).equals(this.val$className);
        int i = 0;
        if (isAllClass) {
            // move the selected items back to the shelf root
            ConcurrentHashMap<Long, ShelfItem> items = ShelfManager.getInstance().getItems();
            Iterator<Map.Entry<Long, ShelfItem>> ite = items.entrySet().iterator();
            // Order values count down from one below the current first order, so moved items sort
            // ahead of the existing ones. Example: a first order of 10 gives 9, 8, 7.
            int d = DBAdapter.getInstance().queryFirstOrder() - 1;
            LinkedList<String> arr = new LinkedList<>();
            // Clearing isLoading elsewhere stops the loop early, and i then counts only the items
            // already moved.
            this.this$0.isLoading = true;
            while (ite.hasNext() && this.this$0.isLoading) {
                Long key = ite.next().getKey();
                Long id = key;
                ShelfItem item = items.get(key);
                String l = DBAdapter.getInstance().queryShelfItemClassById(id);
                // Each source class is collected once, skipping folder-type ones, so it can go to
                // clearInvalidClass after the loop.
                if (!(DBAdapter.isFolderTypeBookShelf(l) || arr.contains(l))) {
                    arr.add(l);
                }
                // The root class literal is written to the in-memory item and to both database
                // columns.
                item.bookClass = "书架";
                ShelfManager.getInstance().updateItem(item);
                DBAdapter.getInstance().updateBookClass(id, "书架");
                DBAdapter.getInstance().updateShelfItemAll(id.longValue(), "书架", -1, d, 1);
                itemCount = d - 1;
                i++;
                d = itemCount;
            }
            this.this$0.dismissProgress();
            DBAdapter.getInstance().clearInvalidClass(arr);
            this.this$0.getHandler().post(new ToolsShelfFragment$MoveItemsTask$NotifyAllMovedTask(this, i));
            return;
        }
        // move the selected items into the target folder
        ConcurrentHashMap<Long, ShelfItem> items = ShelfManager.getInstance().getItems();
        Iterator<Map.Entry<Long, ShelfItem>> ite = items.entrySet().iterator();
        int d = DBAdapter.getInstance().queryFirstInFolderOrder(this.val$className) - 1;
        LinkedList<String> arr = new LinkedList<>();
        this.this$0.isLoading = true;
        while (ite.hasNext() && this.this$0.isLoading) {
            Long key = ite.next().getKey();
            ShelfItem item2 = items.get(key);
            String l2 = DBAdapter.getInstance().queryShelfItemClassById(key);
            // Here every source class is collected, folder-type ones included.
            if (!arr.contains(l2)) {
                arr.add(l2);
            }
            ShelfManager.getInstance().detachFromFolder(key);
            DBAdapter.getInstance().updateBookClass(key, this.val$className);
            DBAdapter.getInstance().updateShelfItemAll(key.longValue(), this.val$className, d, -1, 3);
            itemCount = d - 1;
            i++;
            d = itemCount;
        }
        this.this$0.dismissProgress();
        DBAdapter.getInstance().clearInvalidClass(arr);
        // The target folder moves to the front of the shelf order only after all items are in it.
        DBAdapter.getInstance().pushFolderToFirstOrder(this.val$className);
        this.this$0.getHandler().post(new ToolsShelfFragment$MoveItemsTask$NotifyMovedTask(this, i));
    }
}
