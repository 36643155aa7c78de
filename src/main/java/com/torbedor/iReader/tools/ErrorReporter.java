package com.torbedor.iReader.tools;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

/**
 * Reports an error event of a request (event name, error type, the url, the parameters sent and
 * the answer got) to the log and, as a warning message, to the crash platform (Sentry; a no-op
 * while Sentry is not initialised).
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    public static void report(String event, String type, String url, String params, String data) {
        String msg = event + "/" + type + " url=" + url + " params=" + params + " data=" + data;
        LOG.E(TAG, msg);
        try {
            Sentry.captureMessage(event + ":" + type, SentryLevel.WARNING, scope -> {
                scope.setTag("event", String.valueOf(event));
                scope.setTag("type", String.valueOf(type));
                scope.setExtra("url", String.valueOf(url));
                scope.setExtra("params", String.valueOf(params));
                scope.setExtra("data", String.valueOf(data));
            });
        } catch (Throwable ignore) {
            // reporting must never fail the caller
        }
    }
}
