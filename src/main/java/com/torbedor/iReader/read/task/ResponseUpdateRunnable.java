/*
 * Posted by TaskResponseHandler through PluginRely.runOnUiThread once a config response is stored:
 * gives the listener today's coins and, if refresh was requested, shows the new-book popup;
 * nothing happens without a listener.
 */
package com.torbedor.iReader.read.task;

class ResponseUpdateRunnable implements Runnable {
    final TaskResponseHandler handler;
    final int totalCoin;

    ResponseUpdateRunnable(TaskResponseHandler handler, int totalCoin) {
        this.handler = handler;
        this.totalCoin = totalCoin;
    }

    @Override
    public void run() {
        TaskUiListener ui = handler.listener;
        if (ui != null) {
            ui.updateGoldNum(totalCoin);
            if (handler.refresh && handler.taskManager.goldTasks != null) {
                handler.taskManager.showNewBookTaskPopup(handler.listener, handler.bookId);
            }
        }
    }
}
