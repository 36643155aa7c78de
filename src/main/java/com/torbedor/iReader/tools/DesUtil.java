package com.torbedor.iReader.tools;

/**
 * The login code's name for {@link CryptoUtil}: DES under the 8-character session key.
 */
public class DesUtil extends CryptoUtil {
}
