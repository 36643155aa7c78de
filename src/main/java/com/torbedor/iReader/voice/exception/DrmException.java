package com.torbedor.iReader.voice.exception;

/**
 * The audio's play token or data is invalid, or the player failed for another reason.
 */
public class DrmException extends Exception {

    public DrmException(String message, Throwable error) {
        super(message, error);
    }
}
