/*
 * Holder of a sync key, an offset, a version and a one-byte sync flag.
 */
package com.torbedor.iReader.bookshelf.item;

public final class BookSyncInfo {
    public String key;
    public int offset;
    public byte syncFlag;
    public int version;
}
