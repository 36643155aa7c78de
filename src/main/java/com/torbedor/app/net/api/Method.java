package com.torbedor.app.net.api;

/**
 * The HTTP method of a request (RequestBuilder.setMethod); a request with a post body is a POST.
 */
public enum Method {
    GET,
    POST
}
