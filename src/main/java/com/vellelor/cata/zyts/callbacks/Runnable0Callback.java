/*
 * Runnable-like callback with one method named invoke that takes no arguments and returns nothing.
 */
package com.vellelor.cata.zyts.callbacks;

public interface Runnable0Callback {
    void invoke();
}
