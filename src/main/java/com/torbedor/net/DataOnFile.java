package com.torbedor.net;

/**
 * Download progress (event 8): bytes written so far and the length of the response body.
 */
public class DataOnFile {
    public long offset;
    public long total;

    public DataOnFile(long offset, long total) {
        this.offset = offset;
        this.total = total;
    }
}
