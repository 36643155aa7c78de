/*
 * Runs on the fragment's handler after the all-class move, passing the moved count and the task's
 * finish callback to the view's setPendingBadge.
 */
package com.torbedor.iReader.bookshelf.ui;

class MoveItemRefreshRunnable implements Runnable {
    final MoveBooksTask task;
    final int count;

    MoveItemRefreshRunnable(MoveBooksTask task, int count) {
        this.task = task;
        this.count = count;
    }

    @Override // java.lang.Runnable
    public void run() {
        MoveBooksTask moveBooksTask = this.task;
        moveBooksTask.view.setPendingBadge(this.count, moveBooksTask.onFinished);
    }
}
