/*
 * Starts GDTAdSdk once per process with the app id stored under sp_key_gdt_appid, or a fixed id
 * when that value is null or empty; the static flag turns repeat calls into no-ops.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTAdSdk;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

public class GdtAdInitializer {
    public static boolean initialized;

    public static void init(Context context) {
        if (!initialized) {
            String appId = SPHelperTemp.getInstance().getString("sp_key_gdt_appid", "");
            if (TextUtils.isEmpty(appId)) {
                appId = "YOUR_GDT_APP_ID";
            }
            LOG.I("GDTAdManagerHolder", "appId = " + appId);
            GDTAdSdk.init(context, appId);
            initialized = true;
        }
    }
}
