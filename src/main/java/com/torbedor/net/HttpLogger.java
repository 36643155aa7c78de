/*
 * Sink for tagged informational and error log messages, one method each.
 */
package com.torbedor.net;

public interface HttpLogger {
    void info(String tag, String content);
    void error(String tag, String content);
}
