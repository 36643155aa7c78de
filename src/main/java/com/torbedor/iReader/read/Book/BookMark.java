package com.torbedor.iReader.read.Book;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bookmark: a position in a book with the text found there, when it was made and how far into
 * the book it is. Stored in the bookmark table and synced to the cloud as JSON.
 */
public class BookMark {
    /** Row id in the database. */
    public long mID;
    /** Row id (BookItem.mID) of the book. */
    public long mBookID;
    /** The book's key across devices, used when syncing. */
    public String mBookUnique;
    /** Position in the reader core's position format (a URL for CHM books). */
    public String mPositon;
    public String mSummary;
    /** How far into the book, from 0 to 1. */
    public float mPercent;
    public int mStyle;
    /** When the mark was made (ms). */
    public long mDate;

    /** The mark as the cloud sync sends it. */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("marksummary", mSummary == null ? "" : mSummary);
            json.put("markpostion", mPositon);
            json.put("markpercent", mPercent);
            json.put("markstyle", mStyle);
            json.put("marktime", mDate);
        } catch (JSONException e) {
            // put only throws for non-finite numbers
        }
        return json;
    }
}
