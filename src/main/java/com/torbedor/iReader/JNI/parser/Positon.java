package com.torbedor.iReader.JNI.parser;

import com.torbedor.iReader.JNI.core;

/**
 * A point in a book: the chapter, the stream block within it (0 for a plain text chapter) and the
 * character offset within that block.
 */
public class Positon {
    public int mChapIndex;
    public int mStreamBlockIndex;
    public int mOffset;

    /** One number that orders positions as the book reads: chapter, then block, then offset. */
    public long getPositionLong() {
        return ((long) mChapIndex << 44) | ((long) (mStreamBlockIndex & 0xFFF) << 32) | (mOffset & 0xFFFFFFFFL);
    }

    /** The position in the engine's written form ("chapter,offset"). */
    public String getPositionString() {
        return core.createPosition(mChapIndex, mOffset, false);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Positon)) {
            return false;
        }
        Positon p = (Positon) o;
        return p.mChapIndex == mChapIndex && p.mStreamBlockIndex == mStreamBlockIndex && p.mOffset == mOffset;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getPositionLong());
    }
}
