/*
 * Supplies the current network type as an integer code.
 */
package com.torbedor.net;

public interface NetworkTypeSupplier {
    int getNetworkType();
}
