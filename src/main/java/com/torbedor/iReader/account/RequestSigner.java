package com.torbedor.iReader.account;

import java.util.Map;

/**
 * Signs request parameters: the signing of BaseAccountHandler under the name its callers use.
 */
public final class RequestSigner {
    private RequestSigner() {
    }

    /** Adds "timestamp", then "sign", the MD5 of all the parameters sorted by name. */
    public static void addHashSignature(Map<String, String> params) {
        BaseAccountHandler.addHashSignature(params);
    }
}
