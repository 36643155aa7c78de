package com.torbedor.iReader.module.proxy;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the one proxy of each module type, made on first use. Returns null when the type can't be
 * made.
 */
public class ProxyFactory {

    private static final Map<Class<?>, Proxy> PROXIES = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T extends Proxy> T createProxy(Class<T> type) {
        Proxy proxy = PROXIES.get(type);
        if (proxy == null) {
            try {
                proxy = type.newInstance();
            } catch (Exception e) {
                Log.e("ProxyFactory", "createProxy " + type, e);
                return null;
            }
            PROXIES.put(type, proxy);
        }
        return (T) proxy;
    }
}
