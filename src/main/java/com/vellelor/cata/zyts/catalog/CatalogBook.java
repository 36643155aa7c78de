package com.vellelor.cata.zyts.catalog;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A book whose in-book resources (pages, images, style sheets) are served by URL to the reader's
 * views: answers one request by writing an HTTP response to the stream.
 */
public interface CatalogBook {
    /** The book is open, so its resources can be read. */
    boolean isOpen();

    /**
     * Writes the response for the URL; from/end: the byte range asked for (from &lt; 0: all).
     * Returns whether the stream is left open.
     */
    boolean handleRequest(OutputStream os, String url, int from, int end) throws IOException;

    boolean isAvailable();
}
