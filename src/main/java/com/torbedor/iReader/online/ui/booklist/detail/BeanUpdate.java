package com.torbedor.iReader.online.ui.booklist.detail;

import java.io.Serializable;

/**
 * The editable head of a book list: its id, name, description, whether it is public and whether
 * readers may add books to it ("yes"), with its book and added-book counts.
 */
public class BeanUpdate implements Serializable {
    public String mId;
    public String mName;
    public String mDescription;
    public String mIsPublic;
    public String mCanAdd;
    public int mTotalBookCount;
    public int mTotalRepNum;

    public int getTotalBookCount() {
        return mTotalBookCount;
    }
}
