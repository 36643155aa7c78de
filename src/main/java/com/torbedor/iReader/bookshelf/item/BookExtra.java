/*
 * Plain holder of a book's cover URL, file path, hash, type and reading counters, with no
 * behavior.
 */
package com.torbedor.iReader.bookshelf.item;

public class BookExtra {
    public String coverUrl;
    public boolean finished;
    public int index;
    public int size;
    public String filePath;
    public String md5;
    public int fileType;
}
