// Stand-in for the MSA (miitmdid) OAID SDK: its native library can't run here, so the device is reported unsupported and no certificate is accepted.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    /** Version code of this stand-in (the app keys its "unsupported" mark on it). */
    public static final int SDK_VERSION_CODE = 0;

    /** Result code: the device (manufacturer) is not supported. */
    public static final int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611;

    /** Returns the unsupported code without calling the listener (the caller handles that code itself). */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return INIT_ERROR_MANUFACTURER_NOSUPPORT;
    }

    /** No certificate can be checked here, so none is accepted. */
    public static boolean InitCert(Context context, String cert) {
        return false;
    }
}
