/*
 * Attaches a fixed number of 64-bit feature words to a date, which goes to the superclass. Callers
 * can read or replace a whole word, or set single bits in one.
 */
package com.torbedor.iReader.task;

import java.util.Date;

public class DateFeatureBits extends DateFeatureBase {
    private long[] bits;
    public DateFeatureBits(Date featureDate, int size) {
        super(featureDate);
        bits = new long[size];
    }

    public long getFeature(int index)
            throws IndexOutOfBoundsException {
        // Only the upper bound is checked here. A negative index fails in the array access with
        // ArrayIndexOutOfBoundsException, a subclass of the declared exception.
        if (index >= getFeatureCount()) {
            throw new IndexOutOfBoundsException("Feature Index > Max");
        }
        return bits[index];
    }

    public void setFeature(int index, long feature)
            throws IndexOutOfBoundsException {
        if (index >= getFeatureCount()) {
            throw new IndexOutOfBoundsException("Feature Index > Max");
        }
        bits[index] = feature;
    }

    public int getFeatureCount() {
        if (bits == null) {
            return 0;
        }
        return bits.length;
    }

    /**
     * Bits are numbered 1 to 64 from the least significant end: bit 1 ORs in 1, bit 3 ORs in 4,
     * and bit 64 sets the sign bit. The other bits of the word are kept.
     */
    public void setFeatureBit(int featureIndex, int bit)
            throws IndexOutOfBoundsException,
            IllegalArgumentException {
        if (featureIndex >= getFeatureCount()) {
            throw new IndexOutOfBoundsException("Feature Index > Max");
        }
        if ((bit < 1) || (bit > 64)) {
            throw new IllegalArgumentException("FeatureBit Error");
        }
        long val = 1;
        val <<= (bit - 1);
        bits[featureIndex] |= val;
    }
}
