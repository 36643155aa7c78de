/*
 * Callback pair reporting a received and a changed SignInfo.
 */
package com.vellelor.cata.zyts.shelfsign;

public interface SignStateListener {
    public void onSignReceived(SignInfo info);
    public void onSignChanged(SignInfo info);
}
