package com.torbedor.iReader.bookshelf.ui2;

/**
 * Runs on the fragment's handler and passes the number of items moved into the folder, plus the
 * caller's runnable, to the view.
 */
class ToolsShelfFragment$MoveItemsTask$NotifyMovedTask implements Runnable {
    final ToolsShelfFragment$MoveItemsTask this$1;
    final int val$movedCount;

    ToolsShelfFragment$MoveItemsTask$NotifyMovedTask(ToolsShelfFragment$MoveItemsTask task, int i) {
        this.this$1 = task;
        this.val$movedCount = i;
    }

    @Override
    public void run() {
        this.this$1.val$view.notifyItemsMoved(this.val$movedCount, this.this$1.val$runnable);
    }
}
