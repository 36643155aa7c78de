/*
 * Describes a stretch of book text by start and end positions and answers overlap and membership
 * questions. Most checks compare the packed long from getPositionLong, while contains compares
 * chapter, stream block and offset one field at a time. The setters copy fields into this range's
 * own start and end objects instead of keeping the position that was passed in.
 */
package app.reader.layout;

import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.tools.LOG;

public class TextRange {
    public Positon start;
    public Positon end;

    public TextRange() {
        start = new Positon();
        end = new Positon();
    }

    public static TextRange fromText(String sResult) {
        return new TextRange();
    }

    /**
     * Returns null when the ranges do not overlap, and ranges that only touch count as disjoint
     * because both comparisons are strict. Otherwise the result takes the later start and the
     * earlier end: [10,50] and [30,80] give [30,50], while [10,30] and [30,80] give null.
     */
    public static TextRange intersect(TextRange firstRange, TextRange secondRange) {
        TextRange result = null;
        long firstStart = firstRange.start.getPositionLong();
        long firstEnd = firstRange.end.getPositionLong();
        long secondStart = secondRange.start.getPositionLong();
        long secondEnd = secondRange.end.getPositionLong();
        if (firstStart < secondEnd && secondStart < firstEnd) {
            result = new TextRange();
            // setPosition copies fields, so later changes to either input leave the result
            // unchanged.
            if (firstStart < secondStart) {
                result.setPosition(true, secondRange.start);
            } else {
                result.setPosition(true, firstRange.start);
            }

            if (firstEnd > secondEnd) {
                result.setPosition(false, secondRange.end);
            } else {
                result.setPosition(false, firstRange.end);
            }
        }

        return result;
    }

    /**
     * Strict comparison: a position equal to end is not after it.
     */
    public boolean isAfterEnd(Positon pos) {
        return pos.getPositionLong() > this.end.getPositionLong() ? true : false;
    }

    public int getChapIndex(boolean isStart) {
        Positon position = isStart ? this.start : this.end;
        return position.mChapIndex;
    }

    public int getOffset(boolean isStart) {
        Positon position = isStart ? this.start : this.end;
        return position.mOffset;
    }

    public Positon getPosition(boolean isStart) {
        return isStart ? this.start : this.end;
    }

    public int getStreamBlockIndex(boolean isStart) {
        Positon position = isStart ? this.start : this.end;
        return position.mStreamBlockIndex;
    }

    public String getPositionString(boolean isStart) {
        return isStart ? this.start.getPositionString() : this.end.getPositionString();
    }

    /**
     * Chapter is compared first, and stream block and offset only when the chapter equals the
     * boundary's chapter; both ends are inclusive. With start (2,1,5) and end (3,0,0), position
     * (2,1,5) gives true, (2,0,9) gives false and (3,0,1) gives false.
     */
    public boolean contains(Positon pos) {
        if (this.start.mChapIndex > pos.mChapIndex) {
            return false;
        }

        if (this.end.mChapIndex < pos.mChapIndex) {
            return false;
        }

        if (this.start.mChapIndex == pos.mChapIndex) {
            if (this.start.mStreamBlockIndex > pos.mStreamBlockIndex) {
                return false;
            }

            if (this.start.mStreamBlockIndex == pos.mStreamBlockIndex && this.start.mOffset > pos.mOffset) {
                return false;
            }
        }

        if (this.end.mChapIndex == pos.mChapIndex) {
            if (this.end.mStreamBlockIndex < pos.mStreamBlockIndex) {
                return false;
            }

            if (this.end.mStreamBlockIndex == pos.mStreamBlockIndex && this.end.mOffset < pos.mOffset) {
                return false;
            }
        }

        return true;
    }

    /**
     * Strict comparison: a position equal to start is not before it.
     */
    public boolean isBeforeStart(Positon pos) {
        return pos.getPositionLong() < this.start.getPositionLong() ? true : false;
    }

    /**
     * Inclusive at both ends of the packed values, unlike the strict checks in isBeforeStart and
     * isAfterEnd.
     */
    public boolean isWithin(Positon pos) {
        long posValue = pos.getPositionLong();
        long startValue = this.start.getPositionLong();
        long endValue = this.end.getPositionLong();
        return posValue >= startValue && posValue <= endValue ? true : false;
    }

    public void logRange() {
        LOG.E("LOG", "Position: Start[" + this.start.mChapIndex + "," + this.start.mStreamBlockIndex + "," + this.start.mOffset
                + "]->End[" + this.end.mChapIndex + "," + this.end.mStreamBlockIndex + "," + this.end.mOffset + "]");
    }

    /**
     * Changes only the offset of the chosen end; its chapter and stream block stay as they were,
     * so moving a boundary takes all three setters or setPosition.
     */
    public void setOffset(boolean isStart, int offset) {
        if (isStart) {
            this.start.mOffset = offset;
        } else {
            this.end.mOffset = offset;
        }
    }

    public void setChapIndex(boolean isStart, int chapIndex) {
        if (isStart) {
            this.start.mChapIndex = chapIndex;
        } else {
            this.end.mChapIndex = chapIndex;
        }
    }

    /**
     * Copies the three fields, so pos can be reused or changed afterwards without affecting this
     * range.
     */
    public void setPosition(boolean isStart, Positon pos) {
        if (isStart) {
            this.start.mChapIndex = pos.mChapIndex;
            this.start.mStreamBlockIndex = pos.mStreamBlockIndex;
            this.start.mOffset = pos.mOffset;
        } else {
            this.end.mChapIndex = pos.mChapIndex;
            this.end.mStreamBlockIndex = pos.mStreamBlockIndex;
            this.end.mOffset = pos.mOffset;
        }
    }

    public void setStreamBlockIndex(boolean isStart, int streamBlockIndex) {
        if (isStart) {
            this.start.mStreamBlockIndex = streamBlockIndex;
        } else {
            this.end.mStreamBlockIndex = streamBlockIndex;
        }
    }

    @Override
    public boolean equals(Object other) {
        TextRange otherRange = (TextRange) other;
        return this.start.equals(otherRange.start) && this.end.equals(otherRange.end) ? true : false;
    }
}
