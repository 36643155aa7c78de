package com.torbedor.iReader.read.Core.Class;

/**
 * Where an opened web book (ChmBook) is to be shown, handed with its open-done message: the page
 * to load and the scroll offsets saved for it.
 */
public class ReadCoreData {
    public String chapterPath;
    public float offsetX;
    public float offsetY;
}
