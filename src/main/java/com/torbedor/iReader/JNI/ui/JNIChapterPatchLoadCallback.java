package com.torbedor.iReader.JNI.ui;

/**
 * Supplies what the engine adds after a chapter's text: chapter-end pages and ad items.
 */
public interface JNIChapterPatchLoadCallback {
    java.util.List<JNIChapterPatchItem> loadChapterFooter(int chapterIndex);

    JNIAdItem[] loadChapterFooterAdItem(int chapterIndex);
}
