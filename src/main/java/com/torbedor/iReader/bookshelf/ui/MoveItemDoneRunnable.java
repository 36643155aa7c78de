package com.torbedor.iReader.bookshelf.ui;

class MoveItemDoneRunnable implements Runnable {
    final MoveBooksTask bs;
    final int count;

    MoveItemDoneRunnable(MoveBooksTask bs2, int count2) {
        this.bs = bs2;
        this.count = count2;
    }

    /**
     * The count is the number of items moved into the named folder; the badge call matches the
     * refresh runnable.
     */
    @Override // java.lang.Runnable
    public void run() {
        MoveBooksTask moveBooksTask = this.bs;
        moveBooksTask.view.setPendingBadge(this.count, moveBooksTask.onFinished);
    }
}
