package com.torbedor.iReader.cartoon;

/**
 * One chapter ("paint", 话) of a cartoon as the book's chapter list gives it: its id (1, 2, ...),
 * its name, its fee type (0: free; CartoonHelper2.isPayType tells the paid ones) and its price.
 */
public class CartoonPaint {
    public int mPaintId;
    public String mPaintName;
    public int mFeeType;
    public double mPrice;
}
