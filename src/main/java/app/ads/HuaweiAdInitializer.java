/*
 * Configures HiAd logging and enables user info once per process; the static flag turns later
 * calls into no-ops.
 */
package app.ads;

import android.content.Context;

import com.huawei.openalliance.ad.inter.HiAd;

public class HuaweiAdInitializer {
    public static boolean initialized;

    public static void init(Context context) {
        if (!initialized) {
            HiAd.getInstance(context).initLog(false, 4);
            HiAd.getInstance(context).enableUserInfo(true);
            initialized = true;
        }
    }
}
