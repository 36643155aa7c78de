/*
 * Callback receiving an HttpEvent, an integer code and untyped data.
 */
package com.torbedor.net;

public interface HttpTaskListener {
    void onHttpEvent(HttpEvent event, int code, Object data);
}
