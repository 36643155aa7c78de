package com.vellelor.cata.zyts.manager;

import com.vellelor.cata.zyts.model.UrlConfig;

/**
 * Holds the URL configuration in force; none until one is given.
 */
public class UrlParamsHelper {

    private static final UrlParamsHelper INSTANCE = new UrlParamsHelper();

    private volatile UrlConfig config;

    private UrlParamsHelper() {
    }

    public static UrlParamsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return the URL configuration, or null when there is none
     */
    public UrlConfig getConfig() {
        return config;
    }

    /** url with the client and user parameters added, pointed at the server. */
    public String appendParams(String url) {
        return com.torbedor.iReader.app.URL.appendURLParam(url);
    }
}
