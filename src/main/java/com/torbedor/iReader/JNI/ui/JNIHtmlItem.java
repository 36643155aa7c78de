package com.torbedor.iReader.JNI.ui;

/**
 * An HTML page handed to the engine (a fee page, a chapter-end page): its markup as bytes (UTF-8).
 */
public class JNIHtmlItem {
    public byte[] htmlData;
    /** The file the page's resources are relative to; empty: none (the markup stands alone). */
    public String htmlPath;
}
