package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * What a chapter-pack request of a serialized epub book needs (AlreBexHelper, for
 * ChapterOrderManager.requestChapterPack): the book's file name and id, the chapter the pack
 * starts at and the address to download it from.
 */
public class ChapPackFeeInfo {
    public String bookName;
    public int bookId;
    public int startIndex;
    public String downloadURL;
}
