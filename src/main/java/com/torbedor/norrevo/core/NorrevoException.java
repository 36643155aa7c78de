package com.torbedor.norrevo.core;

/**
 * A failure of the socket push client (its HTTP calls, the socket, the protocol).
 */
public class NorrevoException extends RuntimeException {

    public NorrevoException(String message) {
        super(message);
    }

    public NorrevoException(String message, Throwable cause) {
        super(message, cause);
    }
}
