package com.torbedor.iReader.read.TtsNew.bean;

/**
 * Where listening (text-to-speech) stopped: the book, the chapter and the position in it. Kept as
 * JSON so that listening can resume where it stopped.
 */
public class TTSSaveBean {
    private int bookID;
    private String filePath;
    private String curPositon;
    private int curChapterIndex;
    private String curChapterName;
    private boolean forbid;
    private String bookCoverPath;

    public int getBookID() {
        return bookID;
    }

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The reading position (the reader core's position string) where listening stopped. */
    public String getCurPositon() {
        return curPositon;
    }

    public void setCurPositon(String curPositon) {
        this.curPositon = curPositon;
    }

    public int getCurChapterIndex() {
        return curChapterIndex;
    }

    public void setCurChapterIndex(int curChapterIndex) {
        this.curChapterIndex = curChapterIndex;
    }

    public String getCurChapterName() {
        return curChapterName;
    }

    public void setCurChapterName(String curChapterName) {
        this.curChapterName = curChapterName;
    }

    /** True when the book may not be listened to (for example not bought). */
    public boolean isForbid() {
        return forbid;
    }

    public void setForbid(boolean forbid) {
        this.forbid = forbid;
    }

    public String getBookCoverPath() {
        return bookCoverPath;
    }

    public void setBookCoverPath(String bookCoverPath) {
        this.bookCoverPath = bookCoverPath;
    }
}
