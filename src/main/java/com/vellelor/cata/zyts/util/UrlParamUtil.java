/*
 * toQueryString does all the work. It writes firstKey's pair first, then walks the remaining keys
 * in sorted order. Each pair goes through appendPair, which adds the '&' only once the builder
 * already holds text and encodes the value through encode. Every other public method passes its
 * arguments unchanged to toQueryString, so they all return the same string.
 */
package com.vellelor.cata.zyts.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Request parameters as a query string. The reader's URL helpers (addQueryParams) are inherited;
 * on top, a map becomes "k=v&k=v": the entry named by firstKey first, the others sorted by key,
 * values URL-encoded as UTF-8, no leading separator. The several names are the ones the
 * callers use for this one conversion.
 */
public class UrlParamUtil extends com.torbedor.iReader.read.util.UrlParamUtil {

    public static String toQueryString(Map<String, ?> params, String firstKey) {
        // A null or empty map gives "" rather than a lone separator.
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // containsKey, not get, decides here, so a firstKey mapped to null still leads, written as
        // "firstKey=".
        if (firstKey != null && params.containsKey(firstKey)) {
            appendPair(sb, firstKey, params.get(firstKey));
        }
        // Sorting a copy of the keys leaves the caller's map untouched. For example, {b=2, a="x
        // y", id=7} with firstKey "id" gives "id=7&a=x+y&b=2".
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            // Skipping firstKey here keeps it from appearing twice.
            if (key == null || key.equals(firstKey)) {
                continue;
            }
            appendPair(sb, key, params.get(key));
        }
        return sb.toString();
    }

    private static void appendPair(StringBuilder sb, String key, Object value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        // Keys are written as they are; only the value is encoded, and a null value becomes empty.
        sb.append(key).append('=').append(encode(value == null ? "" : String.valueOf(value)));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this fallback to the unencoded value does not run in
            // practice.
            return value;
        }
    }

    public static String buildParamStr(Map<String, ?> params, String firstKey) {
        return toQueryString(params, firstKey);
    }

    public static String buildParamString(Map<String, ?> params, String firstKey) {
        return toQueryString(params, firstKey);
    }

    public static String buildQuery(Map<String, ?> params, String firstKey) {
        return toQueryString(params, firstKey);
    }

    public static String buildUrlParam(Map<String, ?> params, String firstKey) {
        return toQueryString(params, firstKey);
    }

    public static String buildUrlParams(Map<String, ?> params, String firstKey) {
        return toQueryString(params, firstKey);
    }

    public static String buildParams(Map<String, ?> params, String firstKey) {
        return toQueryString(params, firstKey);
    }

    public static String signParams(Map<String, ?> params, String firstKey) {
        return toQueryString(params, firstKey);
    }

    public static String encodeParams(Map<String, ?> params, String firstKey) {
        return toQueryString(params, firstKey);
    }

    public static String urlParam(Map<String, ?> params, String firstKey) {
        return toQueryString(params, firstKey);
    }

    public static String joinParams(Map<String, ?> params, String firstKey) {
        return toQueryString(params, firstKey);
    }

    public static String toUrlParams(Map<String, ?> params, String firstKey) {
        return toQueryString(params, firstKey);
    }
}
