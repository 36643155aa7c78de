/*
 * Plain holder for chapter index, stream block index, offset and string form; nothing ties them
 * together.
 */
package app.reader.layout;

/**
 * 说明: 位置类
 */
public class ChapterPosition {
    public int chapIndex;
    public int streamBlockIndex;
    public int offset;
    public String positionString;
}
