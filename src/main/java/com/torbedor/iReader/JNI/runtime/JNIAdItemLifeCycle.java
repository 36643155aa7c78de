package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

/**
 * An item in the page flow that belongs to one chapter (a chapter-end bar): the engine places it
 * after that chapter's text.
 */
public class JNIAdItemLifeCycle extends JNIAdItem {
    private int chapterIndex;

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
