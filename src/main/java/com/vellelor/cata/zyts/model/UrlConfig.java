package com.vellelor.cata.zyts.model;

import java.util.List;

/**
 * The server's URL configuration: which hosts are upgraded from http to https.
 */
public class UrlConfig {

    public Rule rule;

    public static class Rule {
        /** Whether the upgrade applies at all. */
        public boolean enabled;
        /** The hosts whose URLs are upgraded. */
        public List<String> hosts;
    }
}
