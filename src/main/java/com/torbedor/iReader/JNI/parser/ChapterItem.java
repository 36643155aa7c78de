package com.torbedor.iReader.JNI.parser;

/**
 * One entry of a book's catalog as the engine reports it: its title, its index among the book's
 * chapters and its depth in the catalog (0 for a top-level chapter).
 */
public class ChapterItem {
    public String mName;
    public int mId;
    public int mLevel;

    public ChapterItem(String name) {
        mName = name;
    }

    public ChapterItem(String name, int id, int level) {
        mName = name;
        mId = id;
        mLevel = level;
    }

    public int getId() {
        return mId;
    }
}
