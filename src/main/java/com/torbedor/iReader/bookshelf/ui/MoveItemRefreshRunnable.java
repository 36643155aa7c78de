package com.torbedor.iReader.bookshelf.ui;

class MoveItemRefreshRunnable implements Runnable {
    final MoveBooksTask bs;
    final int count;

    MoveItemRefreshRunnable(MoveBooksTask bs2, int count2) {
        this.bs = bs2;
        this.count = count2;
    }

    /**
     * The count is the number of items the task moved back to the shelf root.
     */
    @Override // java.lang.Runnable
    public void run() {
        MoveBooksTask moveBooksTask = this.bs;
        moveBooksTask.view.setPendingBadge(this.count, moveBooksTask.onFinished);
    }
}
