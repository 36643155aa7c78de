/*
 * Static hooks for reporting a throwable (alone, with an attached object, or with a key and string
 * map), a named event with a string map, or a bare message key; none returns a value, so callers
 * never depend on a result.
 */
package com.torbedor.iReader.sentry;

import java.util.Map;

public class SentryReporter {

    public static void reportException(Throwable e) {
    }

    public static void reportExceptionWithData(Throwable e, Object object) {
    }

    public static void recordEvent(String key, Map<String, String> object) {
    }

    public static void recordMessage(String key) {
    }

    public static void recordErrorEvent(String key, Map<String, String> object, Throwable throwable) {
    }

}
