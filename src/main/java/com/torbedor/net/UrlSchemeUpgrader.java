package com.torbedor.net;

import com.vellelor.cata.zyts.manager.UrlParamsHelper;
import com.vellelor.cata.zyts.model.UrlConfig;
import com.torbedor.iReader.tools.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * A helper to upgrade the URL from http to https.
 */
public final class UrlSchemeUpgrader {

    public static final String USER_AGENT_KEY = "User-Agent";
    public static final String DEFAULT_USER_AGENT = System.getProperty("http.agent");

    private UrlSchemeUpgrader() {
        throw new AssertionError();
    }

    /**
     * Upgrades the input {@code address} to https if the rule is matched.
     *
     * @param address the input url
     * @return the result url. It's https scheme when the rule is matched, otherwise the input one.
     */
    public static String upgradeToHttps(String address) {

        if (StringUtil.isEmpty(address)) {
            return null;
        }

        if (address.startsWith("javascript")) {
            return address;
        }

        UrlConfig config = UrlParamsHelper.getInstance().getConfig();
        if(config == null){
            return address;
        }

        UrlConfig.Rule rule = config.rule;

        if (rule == null
                || !rule.enabled) {
            return address;
        }

        List hosts = rule.hosts;
        if (hosts == null
                || hosts.isEmpty()) {
            return address;
        }

        URL url = null;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            return address;
        }

        if (hosts.contains(url.getHost())) {

            String preScheme = null;
            String targetScheme = null;
            if (address.startsWith("http")) {
                preScheme = "http";
                targetScheme = "https";
            }
            if (address.startsWith("HTTP")) {
                preScheme = "HTTP";
                targetScheme = "HTTPS";
            }

            if (preScheme != null && !address.startsWith(targetScheme)) {
                address = address.replaceFirst(preScheme, "https");
            }
        }

        return address;
    }

}
