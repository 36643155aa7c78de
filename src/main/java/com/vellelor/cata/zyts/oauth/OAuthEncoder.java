package com.vellelor.cata.zyts.oauth;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * OAuth's percent-encoding of parameter names and values (UTF-8; only letters, digits and
 * "-._~" stay as they are, so a space is "%20", not "+"), and its reverse.
 */
public class OAuthEncoder {
    private static final String CHARSET = "UTF-8";

    public static String encode(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            return URLEncoder.encode(plain, CHARSET).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            return URLDecoder.decode(encoded, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
