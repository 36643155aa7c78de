package com.torbedor.iReader.JNI.ui;

/**
 * A page the engine adds after a chapter's text (a chapter-end page): its HTML markup (UTF-8).
 */
public class JNIChapterPatchItem {
    public byte[] htmlData;
}
