/*
 * Temporary file contract: validity, path, size, appending text, closing and deletion.
 */
package com.torbedor.net;

public interface TempFileHandler {

    boolean isValid();

    String getPath();

    long getSize();

    boolean appendData(String content);

    void close();

    boolean delete();

}
