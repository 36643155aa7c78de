package support;

import android.net.Uri;
import android.text.TextUtils;

import com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager;

/**
 * Readies the URL of a page that pays out (the welfare page): it carries the device's
 * anti-fraud box id, once one is known, so that the server can check the payouts.
 */
public class UrlWrapper {

    public static String wrap(String url) {
        String boxId = ShumeiBoxIdManager.getLastBoxId();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(boxId)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "boxId=" + Uri.encode(boxId);
    }
}
