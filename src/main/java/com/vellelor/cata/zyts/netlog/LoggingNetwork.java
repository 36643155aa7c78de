/*
 * Plugs an error-only logger and the supplied network-type config into HttpEvent: debug messages
 * are dropped and errors go to Android's Log.e.
 */
package com.vellelor.cata.zyts.netlog;

import android.util.Log;

import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpLogger;
import com.torbedor.net.NetworkTypeSupplier;

public class LoggingNetwork extends HttpEvent {

    /**
     * Kept so getConfig() can return the same supplier that was handed to the superclass
     * constructor.
     */
    private NetworkTypeSupplier config;

    public LoggingNetwork(NetworkTypeSupplier config) {
        super(config);
        this.config = config;
    }

    @Override
    protected HttpLogger createLogger() {
        return new HttpLogger() {

            @Override
            public void logDebug(String tag, String msg) {
            }

            @Override
            public void logError(String tag, String msg) {
                Log.e(tag, msg);
            }
        };
    }

    @Override
    protected NetworkTypeSupplier getConfig() {
        return config;
    }
}
