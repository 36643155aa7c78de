package com.torbedor.iReader.cartoon;

/**
 * One chapter ("paint", 话) of a cartoon as the book's chapter list gives it (the n-th is chapter n):
 * its name and its fee type (0: free; CartoonHelper2.isPayType tells the paid ones).
 */
public class CartoonPaint {
    public String mPaintName;
    public int mFeeType;
}
