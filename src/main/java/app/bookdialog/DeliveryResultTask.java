/*
 * Validates a preference result on the UI thread, then stores its extension on the manager and
 * dispatches it. Incomplete results fall back to requestBook.
 */
package app.bookdialog;

import com.vellelor.iReader.ui.activity.toufang.UserPreferenceCategoryBean;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

public class DeliveryResultTask implements Runnable {
    public final DeliveryCallback callback;
    public final UserPreferenceCategoryBean bean;

    public DeliveryResultTask(DeliveryCallback callback, UserPreferenceCategoryBean bean) {
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void run() {
        // A null bean, extension, source or detail counts as empty. These are the same checks
        // dispatchPreference makes, so anything that passes here takes dispatchPreference's source
        // branch.
        if (bean == null
                || bean.getExtension() == null
                || bean.getExtension().getSource() == null
                || bean.getExtension().getDetail() == null) {
            LOG.D("toufang", "发起请求 请求数据为空 ：" + callback.from);
            BookDeliveryManager.requestBookAgain(callback.deliveryManager, callback.from);
            return;
        }

        // Toufang and hot starts mark success; cold start does not. The literal key must stay
        // equal to IS_REQUEST_SUCCESS_KEY.
        if (callback.from == BookDeliveryManager.FROM_TOUFANG_START || callback.from == BookDeliveryManager.FROM_HOT_START) {
            SPHelperTemp.getInstance().setBoolean("is_request_success", true);
        }

        // Must precede dispatchPreference, which reads the manager's extension field. Setting it
        // also stops any further fetchPreference calls from sending requests.
        BookDeliveryManager.setExtension(callback.deliveryManager, bean.getExtension());
        callback.deliveryManager.dispatchPreference();
    }
}
