package pay.alipay;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * An Alipay task started from an activity, held weakly so that the task does not keep a closed
 * screen alive. A subclass hands the signed request string to Alipay in sign.
 */
public abstract class AlipayBaseTask {
    public WeakReference<Activity> activityRef;

    public AlipayBaseTask(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * @param signStr     the request string the server signed
     * @param contentCode what is being signed for
     * @param signStep    the step of the signing flow
     */
    public abstract void sign(String signStr, int contentCode, int signStep);
}
