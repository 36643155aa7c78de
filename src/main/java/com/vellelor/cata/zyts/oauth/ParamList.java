/*
 * Ordered list of name/value pairs that allows duplicates. It can become an encoded query string,
 * be appended to a URL, or be filled by parsing a raw query.
 */
package com.vellelor.cata.zyts.oauth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 在{@code NameValuePair}基础上，加了一些接口，代表一组KV参数
 *
 */
public class ParamList {

    private final static String EQUALS = "=";
    private final static String AMPERSAND = "&";
    private final static String EMPTY = "";
    private static final char QUERY_START_CHAR = '?';

    /**
     * Insertion order is kept and add never removes duplicates, so a name added twice appears
     * twice in the query.
     */
    private final List<NameValuePair> params;

    public ParamList() {
        this.params = new ArrayList<NameValuePair>();
    }

    public void add(String name, String value) {
        this.params.add(new NameValuePair(name, value));
    }

    public void addAll(ParamList parameters) {
        this.params.addAll(parameters.params);
    }

    public boolean contains(NameValuePair parameter) {
        return this.params.contains(parameter);
    }

    public ParamList sorted() {
        // Sorts a copy made by the list constructor and leaves this list in its original order.
        ParamList sorted = new ParamList(this.params);
        Collections.sort(sorted.params);
        return sorted;
    }

    public int size() {
        return this.params.size();
    }

    public String toEncodedQuery() {
        // Encodes the query string, whose pairs are already encoded, once more as a single value.
        return OAuthEncoder.encode(toQueryString());
    }

    /**
     * Appends the current parameters to the given URL
     * @param url the URL
     * @return The URL with the query parameters appended
     */
    public String appendTo(String url) {
        if (url == null) {
            throw new IllegalArgumentException("Cannot append to null URL");
        }
        String queryString = toQueryString();
        if (queryString.equals(EMPTY)) {
            return url;
        } else {
            // Example: "/a" with x=1 gives "/a?x=1", while "/a?p=0" gives "/a?p=0&x=1".
            return url + (url.indexOf(QUERY_START_CHAR) != -1 ? AMPERSAND : QUERY_START_CHAR) + queryString;
        }
    }

    public void parseAndAdd(String rawParameters) {
        if (rawParameters != null && rawParameters.length() > 0) {
            String[] pairs = rawParameters.split(AMPERSAND);
            for (String pair : pairs) {
                // Only the first two split pieces are used: "a=b=c" keeps the value "b", and
                // "flag" with no '=' gets an empty value.
                String[] kv = pair.split(EQUALS);
                String name = OAuthEncoder.decode(kv[0]);
                String value = kv.length > 1 ? OAuthEncoder.decode(kv[1]) : EMPTY;
                this.params.add(new NameValuePair(name, value));
            }
        }
    }

    public String toQueryString() {
        if (this.params.size() == 0) {
            return EMPTY;
        } else {
            StringBuilder builder = new StringBuilder();
            for (NameValuePair pair : this.params) {
                builder.append('&');
                builder.append(pair.toEncodedString());
            }
            // Each pair is prefixed with '&' and the leading one is dropped, so "&a=1&b=2" becomes
            // "a=1&b=2".
            return builder.toString().substring(1);
        }
    }

    /**
     * Pairs follow the map's iteration order.
     */
    public ParamList(Map<String, String> map) {
        this();
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            params.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
    }

    ParamList(List<NameValuePair> params) {
        this.params = new ArrayList<NameValuePair>(params);
    }
}
