/*
 * Carries the manager and start source from fetchPreference to the result handlers, and moves both
 * outcomes onto the UI thread. Success runs DeliveryResultTask and failure runs
 * DeliveryFailedTask, so manager code never runs on the HTTP callback thread.
 */
package app.bookdialog;

import com.vellelor.iReader.ui.activity.toufang.UserPreferenceCategoryBean;
import com.torbedor.iReader.app.IreaderApplication;

public class DeliveryCallback implements PreferenceRequester.PreferenceCallback {
    public final BookDeliveryManager deliveryManager;
    public final int from;

    public DeliveryCallback(BookDeliveryManager deliveryManager, int from) {
        this.deliveryManager = deliveryManager;
        this.from = from;
    }

    @Override
    public void onSuccess(UserPreferenceCategoryBean result) {
        IreaderApplication.getInstance()
                .runOnUiThread(new DeliveryResultTask(this, result));
    }

    @Override
    public void onFailed() {
        IreaderApplication.getInstance()
                .runOnUiThread(new DeliveryFailedTask(this));
    }
}
