package com.torbedor.app.net.api

/** The request could not be built (bad URL, unreadable body); stage STAGE_BUILD. */
class HttpBuildException @JvmOverloads constructor(
    code: Int,
    message: String? = null,
    cause: Throwable? = null
) : HttpException(code, message, cause)

/** The request could not be sent or no answer came (connection, timeout); stage STAGE_REQUEST. */
class HttpRequestException @JvmOverloads constructor(
    code: Int,
    message: String? = null,
    cause: Throwable? = null
) : HttpException(code, message, cause)

/** The server answered with an HTTP error; code is the HTTP status; stage STAGE_RESPONSE. */
class HttpResponseException @JvmOverloads constructor(
    code: Int,
    message: String? = null,
    cause: Throwable? = null
) : HttpException(code, message, cause)

/** The answer could not be read as expected, or its code was not a success; stage STAGE_PARSE. */
class HttpParseException @JvmOverloads constructor(
    code: Int,
    message: String? = null,
    cause: Throwable? = null
) : HttpException(code, message, cause)
