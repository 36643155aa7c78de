/*
 * Abstract request base holding a logger and network-type supplier, which subclasses build through
 * factory methods.
 */
package com.torbedor.net;

/**
 * Base HttpRequest
 *
 */
abstract class BaseHttpRequest {
    protected HttpLogger logger;
    protected NetworkTypeSupplier networkTypeSupplier;

    protected abstract HttpLogger createLogger();
    protected abstract NetworkTypeSupplier createNetworkTypeSupplier();
}
