/*
 * Carries the book id and type, play status, page, float type, file path, exposure flag and book
 * name handed to a floating player; toString prints every field for logging.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

public class FloatBookInfo {
    public int bookId; //书籍id
    public int bookType; //书籍类型 26：真人听书
    public int playStatus = 0; // 播放状态

    public String page;

    public int floatType;

    public String filePath;

    public boolean hasExposed;

    public String bookName; //当前书名

    /**
     * Only float types 1 and 2 count as valid, so the default 0 and any other value return false.
     */
    public boolean isValidType() {
        return floatType == 1 || floatType == 2;
    }

    @Override
    public String toString() {
        return "FloatBookInfo{" +
                "bookId=" + bookId +
                ", bookType=" + bookType +
                ", playStatus=" + playStatus +
                ", page='" + page + '\'' +
                ", floatType=" + floatType +
                ", filePath='" + filePath + '\'' +
                ", hasExposed=" + hasExposed +
                ", bookName='" + bookName + '\'' +
                '}';
    }
}
