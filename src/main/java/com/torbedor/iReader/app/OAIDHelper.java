package com.torbedor.iReader.app;

/**
 * The launch's name for the OAID helper (identity.oaid.OAIDHelper): fetcherCertVersion makes sure
 * the OAID SDK's certificate is there, downloading it when it is missing or unreadable.
 */
public class OAIDHelper extends com.torbedor.iReader.app.identity.oaid.OAIDHelper {

    public static void fetcherCertVersion() {
        prepareCert(true, updater);
    }

    /** The OAID SDK's certificate (PEM text) from its file; "" when there is none. */
    public static String loadPemFromOAIDFile() {
        String path = com.torbedor.iReader.app.identity.oaid.MiitMdidCertManager.getInstance().getCertFilePath();
        if (android.text.TextUtils.isEmpty(path)) {
            return "";
        }
        String content = com.torbedor.iReader.app.identity.oaid.MiitMdidCertManager.getInstance().parseCert(path);
        return content == null ? "" : content;
    }
}
