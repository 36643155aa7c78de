package com.vellelor.cata.zyts.oauth;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class UrlUtils {

    /**
     * Parses url parameters by field and value.
     *
     */
    public static Bundle parseQuery(String query) {
        Bundle params = new Bundle();
        if (query != null) {
            String array[] = query.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=");
                // A later duplicate key overwrites an earlier one. A part without '=' maps to "".
                // URLDecoder also turns '+' into a space.
                params.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder.decode(v[1]) : "");
            }
        }
        return params;
    }

    /**
     * Parses all url parameters in a url string and returns the parsed values in
     * a bundle.  Also handles parsing the fragment parameters in the forms of:
     * url#key1=value1&key2=value2
     */
    public static Bundle parseUrl(String url) {
        try {
            URL u = new URL(url);
            Bundle b = parseQuery(u.getQuery());
            // Fragment values are added after the query values, so the fragment wins on a shared
            // key.
            b.putAll(parseQuery(u.getRef()));
            return b;
        } catch (MalformedURLException e) {
            // A malformed url gives an empty Bundle, never null.
            return new Bundle();
        }
    }
}
