/*
 * Receives one string value together with the key naming it.
 */
package com.torbedor.iReader.account;

public interface AccountValueCallback {

    void onValue(String key, String value);
}
