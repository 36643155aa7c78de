package com.torbedor.iReader.sentry;

/**
 * Carries the text of a custom "special event" to Sentry as an exception.
 */
public class SpecialEventException extends Exception {

    public SpecialEventException(String message) {
        super(message);
    }
}
