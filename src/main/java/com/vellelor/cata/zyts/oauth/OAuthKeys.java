/*
 * String constants for the parameter names and fixed values used in OAuth authorize URLs, token
 * requests and their replies.
 */
package com.vellelor.cata.zyts.oauth;

public class OAuthKeys {
    // authorization response keys
    public static final String CODE = "code";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String EXPIRES_IN = "expires_in";

    public static final String ERROR_URI = "error_uri";
    public static final String ERROR_DESCRIPTION = "error_description";
    public static final String ERROR = "error";

    public static final String STATE = "state";

    // token request keys
    public static final String CODE_KEY="code";
    public static final String REDIRECT_URI = "redirect_uri";
    public static final String CLIENT_ID = "client_id";
    public static final String SCOPE = "scope";
    public static final String GRANT_TYPE = "grant_type";
    public static final String CLIENT_SECRET = "client_secret";

    /**
     * Sent with CODE as its value, which asks the authorize endpoint for an authorization code.
     */
    public static final String RESPONSE_TYPE = "response_type";
    /**
     * A value for grant_type, not a parameter name.
     */
    public static final String AUTHORIZATION_CODE = "authorization_code";

    public static final String EMPTY = "";
}
