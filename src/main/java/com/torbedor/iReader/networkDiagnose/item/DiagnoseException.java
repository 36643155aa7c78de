package com.torbedor.iReader.networkDiagnose.item;

/**
 * A failed diagnosis step: its message and how long the step took before it failed (ms).
 */
public class DiagnoseException extends Exception {

    private final long time;

    public DiagnoseException(String message) {
        this(message, 0);
    }

    public DiagnoseException(String message, long time) {
        super(message);
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
