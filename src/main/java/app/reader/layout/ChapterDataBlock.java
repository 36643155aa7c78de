/*
 * Plain public-field holder pairing a block name with its data offset, length and short samples.
 */
package app.reader.layout;

/**
 * 说明: 章节数据块
 */
public class ChapterDataBlock {
    public String name;
    public int dataOffset;
    public int dataLength;
    public short[] samples;
}
