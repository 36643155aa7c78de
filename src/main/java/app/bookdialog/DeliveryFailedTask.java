/*
 * On the UI thread, falls back to the manager's channel and registry book lookup with the original
 * start source.
 */
package app.bookdialog;

public class DeliveryFailedTask implements Runnable {
    public final DeliveryCallback callback;

    public DeliveryFailedTask(DeliveryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BookDeliveryManager.requestBookAgain(callback.deliveryManager, callback.from);
    }
}
