package com.torbedor.iReader.read.Core.Class;

/**
 * Where an opened book starts: the chapter (page) path to load and the saved scroll offsets. Sent
 * as the obj of the open-done message.
 */
public class ReadCoreData {
    public String chapterPath;
    public float offsetX;
    public float offsetY;
}
