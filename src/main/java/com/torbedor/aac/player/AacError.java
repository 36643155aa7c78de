/*
 * Carries an error kind with the message, so listeners can react by kind rather than by text.
 */
package com.torbedor.aac.player;

/**
 * Why an AacPlayer failed; the kind is in mErrorType.
 */
public class AacError extends Exception {

    public enum ErrorType {
        NET_INTERRUPTION,
        NET_CONNECT_FAIL,
        READ_AT_CANCEL,
        FILE_NOT_FOUND,
        DRM_INVALID,
        DATA_BAD,
        PLAYER_INIT_FAIL,
        UNKNOWN
    }

    /**
     * Set once in the constructor.
     */
    public final ErrorType mErrorType;

    public AacError(ErrorType errorType, String message) {
        super(message);
        mErrorType = errorType;
    }
}
