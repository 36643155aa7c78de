package com.torbedor.iReader.bookshelf.ui;

class MoveItemDoneRunnable implements Runnable {
    final MoveBooksTask task;
    final int count;

    MoveItemDoneRunnable(MoveBooksTask task, int count) {
        this.task = task;
        this.count = count;
    }

    /**
     * The count is the number of items moved into the named folder; the badge call matches the
     * refresh runnable.
     */
    @Override // java.lang.Runnable
    public void run() {
        MoveBooksTask moveBooksTask = this.task;
        moveBooksTask.view.setPendingBadge(this.count, moveBooksTask.onFinished);
    }
}
