/*
 * Plain holder for a start value, an end value and a chapter title.
 */
package app.reader.layout;

/**
 * 说明：阅读进度显示类
 */
public class ReadProgressInfo {
    public float startValue;
    public float endValue;
    public String chapterTitle;
}
