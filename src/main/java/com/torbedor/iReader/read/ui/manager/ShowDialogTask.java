/*
 * Runs on the application handler to show the prepared retain dialog and record today's exit
 * popup, doing neither once the activity is destroyed.
 */
package com.torbedor.iReader.read.ui.manager;

class ShowDialogTask implements Runnable {

    final RetainDialogCallback owner;

    ShowDialogTask(RetainDialogCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.activity != null && !owner.activity.isDestroyed()) {
            owner.dialog.show();
            owner.manager.markExitShown(owner.scene);
        }
    }
}
