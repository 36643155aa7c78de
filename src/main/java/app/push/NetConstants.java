/*
 * Shared constants for the push and HTTP code: HTTP method names, protocol and timing values, and
 * the text settings used to encode message content.
 */
package app.push;

import java.nio.charset.Charset;

public class NetConstants {
    public static final short PROTOCOL_VERSION = 1;
    public static final long KEEP_ALIVE_SECONDS = 180;
    public static final boolean ENABLE_COMPRESS = true;
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_OPTIONS = "OPTIONS";
    public static final String METHOD_HEAD = "HEAD";
    public static final String METHOD_PATCH = "PATCH";
    public static final String SWITCH_KEY = "norrevo_switch";
    /**
     * Five minutes in milliseconds, which is 300000.
     */
    public static final int CACHE_TTL_MS = 5 * 60 * 1000;
    public static final boolean ENABLE_LOG = true;
    /**
     * This field is not final, and neither are DEFAULT_TEXT and BROADCAST_TAG. Reassigning it
     * changes every later use, such as the content bytes in Message.writeTo.
     */
    public static Charset CHARSET = Charset.forName("utf-8");
    public static String DEFAULT_TEXT = "";
    public static String BROADCAST_TAG = "@";
    public static final int POOL_SIZE = 8;
}
