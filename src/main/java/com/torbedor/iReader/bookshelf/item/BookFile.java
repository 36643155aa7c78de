/*
 * Contract for a book file that exposes its paths, a numeric book type and checks for several file
 * formats.
 */
package com.torbedor.iReader.bookshelf.item;

public interface BookFile {
    String getAbsolutePath();

    int getBookType();

    String getFullPath();

    boolean isCHM();

    boolean isHTML();

    boolean isHWN();

    boolean isOffice();

    boolean isPDF();
}
