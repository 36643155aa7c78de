package com.torbedor.iReader.app;

/**
 * The launch's name for the OAID helper (identity.oaid.OAIDHelper): fetcherCertVersion makes sure
 * the OAID SDK's certificate is there, downloading it when it is missing or unreadable.
 */
public class OAIDHelper extends com.torbedor.iReader.app.identity.oaid.OAIDHelper {

    public static void fetcherCertVersion() {
        prepareCert(true, updater);
    }
}
