package com.torbedor.iReader.sentry;

/**
 * Carries the text of an ANR trace file to Sentry as an exception.
 */
public class ANRSentryException extends Exception {

    public ANRSentryException(String message) {
        super(message);
    }
}
