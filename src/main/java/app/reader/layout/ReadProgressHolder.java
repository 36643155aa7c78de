/*
 * Keeps the current reading progress as a fraction, a scroll offset and book and chapter names in
 * one lazily created shared instance. getPercentText turns the fraction into a percentage with two
 * decimals.
 */
package app.reader.layout;

import java.text.DecimalFormat;

/**
 * 说明：阅读进度类，保存当前阅读进度值
 */
public class ReadProgressHolder {

    public float percent;

    public float scrollOffset;

    public String chapterName;

    public String bookName;

    public DecimalFormat percentFormat;

    /**
     * Public and mutable, so any code can read or replace it; getInstance fills it when it is
     * null.
     */
    public static ReadProgressHolder instance;

    public ReadProgressHolder() {
        percentFormat = new DecimalFormat("0.00");
    }

    /**
     * Creates the holder on the first call only; objects made with the public constructor are
     * separate and not seen through this method.
     */
    public static ReadProgressHolder getInstance() {
        if (instance == null) {
            instance = new ReadProgressHolder();
        }
        return instance;
    }

    public void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * percent is a fraction: 0.4567 becomes 45.67 and prints as "45.67%", 1 prints as "100.00%",
     * and the pattern keeps a leading zero, so 0.005 prints as "0.50%".
     */
    public String getPercentText() {
        return percentFormat.format(percent * 100) + "%";
    }

    public float getPercent() {
        return percent;
    }

    public float getScrollOffset() {
        return scrollOffset;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public String pageTitle;

}
