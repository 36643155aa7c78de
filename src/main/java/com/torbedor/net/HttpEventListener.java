/*
 * Callback receiving an integer event code and an untyped payload.
 */
package com.torbedor.net;

public interface HttpEventListener {
    void onHttpEvent(int event, Object data);
}
