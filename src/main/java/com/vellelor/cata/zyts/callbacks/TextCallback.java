/*
 * Callback receiving a single String of text through one method.
 */
package com.vellelor.cata.zyts.callbacks;

public interface TextCallback {
    void onText(String text);
}
