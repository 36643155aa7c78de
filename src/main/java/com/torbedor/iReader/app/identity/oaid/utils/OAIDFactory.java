package com.torbedor.iReader.app.identity.oaid.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Reads the OAID straight from the device maker's own id service, without the MSA SDK. Supported:
 * the system id provider of MIUI (com.android.id.impl.IdProviderImpl). Any other device, or a
 * provider that gives nothing, reports an error.
 */
public class OAIDFactory {

    public static void create(Context context, IGetter getter) {
        try {
            Class<?> clz = Class.forName("com.android.id.impl.IdProviderImpl");
            Object provider = clz.newInstance();
            Method method = clz.getMethod("getOAID", Context.class);
            String oaid = (String) method.invoke(provider, context);
            if (!TextUtils.isEmpty(oaid)) {
                getter.onOAIDGetComplete("Xiaomi", oaid);
                return;
            }
            getter.onOAIDGetError(new Exception("Xiaomi id provider gave no OAID"));
        } catch (Throwable e) {
            getter.onOAIDGetError(new Exception("no supported OAID service on this device", e));
        }
    }
}
