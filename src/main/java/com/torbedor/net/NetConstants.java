/*
 * Shared constants for networking code: string keys for result maps, error-text strings for
 * failures from URL and DNS through headers, status, body, gzip, chunked decoding and file writes,
 * HTTP header names, two debug host addresses, and several families of small integer codes.
 * Families reuse values, so CODE_12_A equals CODE_12_B and a switch cannot list both.
 * lastCheckTime is the only non-final member and is static state shared by every user.
 */
package com.torbedor.net;

public class NetConstants {

    /**
     * Changing a key's text changes the key that every producer and reader of the map must match.
     */
    public static final String MORE_KEY = "more";
    public static final String FIXED_KEY = "fixed";
    public static final String PING_KEY = "ping";
    public static final String QUERY_KEY = "query";
    public static final String TYPE_KEY = "type";
    public static final String CODE_KEY = "code";
    public static final String ERROR_DETAIL_KEY = "error_detail";
    public static final String ERROR_NAME_KEY = "error_name";
    public static final String LOCAL_DNS_KEY = "localDNS";
    public static final String LOCAL_IP_KEY = "localIP";
    public static final String LOCAL_GATEWAY_KEY = "localGateway";

    public static final String HOST_KEY = "host";
    public static final String IP_KEY = "ip";
    public static final String API_KEY = "api";


    public static final String TRACEROUTE = "traceroute";

    /**
     * Values in this group appear out of numeric order, so checks must use values, not declaration
     * order.
     */
    public static final int CODE_2_A = 2;
    public static final int CODE_3_A = 3;
    public static final int CODE_4_A = 4;
    public static final int CODE_1_A = 1;
    public static final int CODE_6_A = 6;
    public static final int CODE_7_A = 7;
    public static final int CODE_5_A = 5;
    /**
     * 999 and 998 lie outside the small ranges of the surrounding codes.
     */
    public static final int CODE_999 = 999;
    public static final int CODE_998 = 998;



    /**
     * These strings are the error text itself; editing one alters every message built from it.
     */
    public static final String ERROR_URL = "url error";
    public static final String ERROR_NET_INVALID = "net invalid";
    public static final String ERROR_CONNECT_TIMEOUT = "connect timeout";
    public static final String ERROR_DNS_FAIL = "dns fail";

    /**
     * Declared among the error strings rather than with the header names below.
     */
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String ERROR_REQUEST_HEADER = "requst header error";
    public static final String ERROR_LOCATION_MAX = "location max";

    public static final String ERROR_RECV_TIMEOUT = "recv timeout";
    public static final String ERROR_RESPONSE_HEADER = "response header error";

    /**
     * Status errors are split by the specific codes 304 and 481, the 4xx and 5xx ranges, and parse
     * or unknown cases.
     */
    public static final String ERROR_STATUS_304 = "status 304 error";
    public static final String ERROR_STATUS_481 = "status 481 error";
    public static final String ERROR_STATUS_PARSE = "status parse error";
    public static final String ERROR_STATUS_UNKNOWN = "status unknow error";
    public static final String ERROR_STATUS_4XX = "status 4xx error";
    public static final String ERROR_STATUS_5XX = "status 5xx error";
    public static final String ERROR_RECV_BODY = "recv body error";
    public static final String ERROR_GZIP = "gzip fail";
    public static final String ERROR_CHUNKED = "chunked error";
    public static final String ERROR_WML = "wml error";
    public static final String ERROR_FILE_WRITE = "file write error";


    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_SERVER = "Server";
    /**
     * Same text as HEADER_CONTENT_TYPE, so both names refer to one header.
     */
    public static final String HEADER_CONTENT_TYPE_2 = "Content-Type";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String HEADER_LAST_MODIFIED = "Last-Modified";
    public static final String HEADER_DATE = "Date";
    /**
     * HTTP header names are case-insensitive, so "Etag" and "ETag" denote the same header.
     */
    public static final String HEADER_ETAG = "Etag";
    public static final String HEADER_CACHE_CONTROL = "Cache-Control";
    public static final String HEADER_EXPIRES = "Expires";
    public static final String HEADER_CONTENT_RANGE = "Content-Range";

    public static final String DEBUG_HOST_200 = "10.0.0.200";
    public static final String DEBUG_HOST_172 = "10.0.0.172";

    /**
     * RESULT_ codes cover 0 to 3, with RESULT_ZERO declared last.
     */
    public static final int RESULT_ONE = 1;
    public static final int RESULT_TWO = 2;
    public static final int RESULT_THREE = 3;
    public static final int RESULT_ZERO = 0;

    /**
     * Extends the A family from 8 to 15; 15 is declared before 14.
     */
    public static final int CODE_12_A = 12;
    public static final int CODE_13_A = 13;
    public static final int CODE_15_A = 15;
    public static final int CODE_14_A = 14;
    public static final int CODE_9_A = 9;
    public static final int CODE_10_A = 10;
    public static final int CODE_11_A = 11;

    public static final int CODE_8_A = 8;

    /**
     * B values repeat A values, so equal constants do not show which family a code came from.
     */
    public static final int CODE_12_B = 12;
    public static final int CODE_13_B = 13;
    public static final int CODE_10_B = 10;
    public static final int CODE_11_B = 11;
    public static final int CODE_2_B = 2;
    public static final int CODE_3_B = 3;
    public static final int CODE_4_B = 4;
    public static final int CODE_1_B = 1;
    public static final int CODE_6_B = 6;
    public static final int CODE_7_B = 7;
    public static final int CODE_5_B = 5;
    /**
     * 16 and 17 exist only as unsuffixed codes.
     */
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;

    /**
     * Zero is shared by CODE_0_B, CODE_0_C and RESULT_ZERO, so a zero alone cannot identify its
     * family.
     */
    public static final int CODE_0_B = 0;
    public static final int CODE_0_C = 0;
    public static final int CODE_1_C = 1;
    public static final int CODE_2_C = 2;
    public static final int CODE_3_C = 3;
    public static final int CODE_4_C = 4;
    public static final int CODE_6_C = 6;
    public static final int CODE_7_C = 7;
    public static final int CODE_5_C = 5;

    /**
     * D codes 1 and 3 are deprecated; 2 and 4 to 7 are not.
     */
    @Deprecated
    public static final int CODE_3_D = 3;
    public static final int CODE_4_D = 4;
    @Deprecated
    public static final int CODE_1_D = 1;
    public static final int CODE_6_D = 6;
    public static final int CODE_7_D = 7;
    public static final int CODE_5_D = 5;

    /**
     * The E family holds -1, 1 and 0; -1 is the only negative constant here.
     */
    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_1_E = 1;
    public static final int CODE_0_E = 0;

    /**
     * Starts at 0; as plain static state, readers see whatever any writer last assigned.
     */
    public static long lastCheckTime = 0;

    public static final int CODE_9_B = 9;
    public static final int CODE_8_B=8;
    /**
     * 699, 998 and 999 are the only three-digit codes.
     */
    public static final int CODE_699 = 699;
    public static final int CODE_18 = 18;
    public static final int CODE_2_D = 2;
    
    /**
     * C codes 8 to 11 complete 0 to 7 above, again listed out of order.
     */
    public static final int CODE_11_C = 11;
    public static final int CODE_9_C = 9;
    public static final int CODE_8_C = 8;
    public static final int CODE_10_C = 10;
}
