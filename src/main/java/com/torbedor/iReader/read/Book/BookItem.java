package com.torbedor.iReader.read.Book;

import java.io.File;

/**
 * A book on the shelf, one row of the shelf database's booklist table: the file, what it is, where
 * reading stands, its shelf folder and download state.
 */
public class BookItem {
    public static final int TYPE_CARTOON_LOCAL = 20704;
    public static final int TYPE_CARTOON_ONLINE = 20706;
    public static final int TYPE_CARTOON_DOWNLOAD = 20707;
    public static final int TYPE_CARTOON_SERIAL = 20708;

    /** Row id in the database; -1 before the book is stored. */
    public long mID = -1;
    /** Store id of the book; 0 for a local book. */
    public int mBookID;
    public String mName;
    public String mAuthor;
    /** Path of the book file. */
    public String mFile;
    /** Book type code (see FileItem). */
    public int mType;
    /** Where the book came from. */
    public int mBookSrc;
    public String mCoverPath;
    public int mIsUserDefCover;
    public String mCharset;
    public String mPinYin;
    public String mISBN;
    public String mPublisher;
    public String mDRMToken;
    public String mTags;
    /** Shelf folder the book is in. */
    public String mClass;

    /** Reading position, in the reader core's position format. */
    public String mReadPosition;
    public float mReadPercent;
    /** When the book was last read (ms). */
    public long mReadTime;
    public String mReadSumary;
    public String mLastPageTitle;
    public int mReadZoom;
    public float mReadOffsetX;
    public float mReadOffsetY;
    /** 1 once the book has been opened. */
    public int mHasRead;

    public int mCurChapIndex;
    public String mCurChapName;
    public int mRealChapId;
    public int mTotalChapCount;
    public int mNewChapCount;
    /** 1 when the book is finished (no more chapters to come). */
    public int mBookOverStatus;
    public int mAutoOrder;

    public int mDownStatus;
    public int mDownTotalSize;
    public String mDownUrl;

    public int mIsDeleteable = 1;
    public int mShelfOrderWeight;
    public int mShelfHide;

    /** Magazine (resource) the book belongs to, from the file's own properties. */
    public int mResourceId;
    public String mResourceName;
    public int mResourceType;

    public BookItem() {
    }

    public BookItem(String path) {
        mFile = path;
        if (path != null) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            mName = dot > 0 ? name.substring(0, dot) : name;
        }
    }

    public boolean isCartoon() {
        return mType == TYPE_CARTOON_LOCAL || mType == TYPE_CARTOON_ONLINE
                || mType == TYPE_CARTOON_DOWNLOAD || mType == TYPE_CARTOON_SERIAL;
    }

    /** The book is an issue of a magazine. */
    public boolean isMagazine() {
        return mResourceId != 0;
    }

    /** Records now as the time the book was last read. */
    public void setLastDate() {
        mReadTime = System.currentTimeMillis();
    }
}
