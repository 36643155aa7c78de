package com.torbedor.iReader.ui.window;

/**
 * Told of a sideways swipe over a reader view: the finger went from left to right
 * (onFlyingRight) or the other way (onFlyingLeft).
 */
public interface Listener_Flying {

    void onFlyingLeft();

    void onFlyingRight();
}
