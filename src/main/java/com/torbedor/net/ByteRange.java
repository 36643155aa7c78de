/*
 * Mutable holder for two integer byte offsets, start and end.
 */
package com.torbedor.net;

public class ByteRange {
    public int start;
    public int end;
}
