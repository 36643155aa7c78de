package com.torbedor.iReader.voice.exception;

/**
 * The audio could not be read or played (file missing, read cancelled, player not started). Its
 * message is shown to the user (PlayProgressSaver.onMediaError).
 */
public class MediaException extends Exception {

    public MediaException(String message, Throwable error) {
        super(message, error);
    }
}
