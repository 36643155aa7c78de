/*
 * Merges extra query parameters into a URL. It parses the URL with android Uri, reads the existing
 * parameters into a map, lays the new ones over them and rebuilds the query. The result follows
 * HashMap iteration order, not the original order, and null is returned on the
 * UnsupportedEncodingException path.
 */
package com.torbedor.iReader.read.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlParamUtil {
    /**
     * 添加参数
     */
    public static String addQueryParams(String oldUrl, Map<String, String> queryParamMap) {
        try {
            Uri oldUri = Uri.parse(oldUrl);
            Uri.Builder newBuilder = oldUri.buildUpon();
            Map<String, String> oldQueryMap = getQueryParams(oldUri);
            // New values replace old ones under the same key: "?a=1&b=2" merged with {a: 9} gives
            // a=9 and b=2 in some order.
            oldQueryMap.putAll(queryParamMap);

            // The old query is cleared first so that rebuilding does not append duplicate keys.
            newBuilder.clearQuery();
            for (Map.Entry<String, String> entry : oldQueryMap.entrySet()) {
                newBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            return newBuilder.build().toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取参数
     */
    private static Map<String, String> getQueryParams(Uri uri) throws UnsupportedEncodingException {
        Map<String, String> queryParamMap = new HashMap<>();
        for (String paramName : uri.getQueryParameterNames()) {
            // getQueryParameter returns the first decoded value, so for a repeated key such as
            // a=1&a=2 only 1 is kept; appendQueryParameter encodes it again.
            String paramValue = uri.getQueryParameter(paramName);
            queryParamMap.put(paramName, paramValue);
        }
        return queryParamMap;
    }
}
