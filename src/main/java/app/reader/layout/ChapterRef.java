/*
 * Plain pair of a chapter index and a title, with no behavior.
 */
package app.reader.layout;

public class ChapterRef {
    public int chapterIndex;
    public String chapterTitle;
}
