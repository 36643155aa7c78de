package com.torbedor.iReader.cloud3.vo;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;

/**
 * A book of the cloud shelf, as the cloud list gives it (AlreBexHelper.parseCloudBooks) and as
 * table alrebex_USER of cloud.db keeps it (AlreBexDb). Two of them are equal when they are the
 * same store book (mBookId).
 */
public class AlreBex extends CloudItem {

    public int mBookId;
    /** The book's file name, as the cloud list names it. */
    public String mFileName;
    public String mAuthor;
    public int mLastestCid;
    public int mResType;
    public int mStatus;
    public long mUpdateTime;
    /** 1 when the book is kept as a serialized epub (per chapter) rather than as one file. */
    public int mEpubSerial;
    public int mIsAsset;
    /** The id of the e-book that this book stands for, when the cloud names one. */
    public int mRelEbkId;

    private String mFilePath;
    private String mPinYin;
    private String mPinYinAll;

    public String getBookName() {
        return mFileName;
    }

    public void setBookName(String name) {
        mFileName = name;
    }

    /** The stored path; else the book's file under the shelf's book folder. */
    public String getFilePath() {
        if (TextUtils.isEmpty(mFilePath) && !TextUtils.isEmpty(mFileName)) {
            return PATH.getBookDir() + mFileName;
        }
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    /** The sort key of the name; the name itself until one is set. */
    public String getPinYin() {
        return TextUtils.isEmpty(mPinYin) ? mFileName : mPinYin;
    }

    public void setPinYin(String pinYin) {
        mPinYin = pinYin;
    }

    public String getPinYinALL() {
        return TextUtils.isEmpty(mPinYinAll) ? mFileName : mPinYinAll;
    }

    public void setPinYinAll(String pinYinAll) {
        mPinYinAll = pinYinAll;
    }

    public boolean isEpubSerial() {
        return mEpubSerial == 1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlreBex && ((AlreBex) o).mBookId == mBookId;
    }

    @Override
    public int hashCode() {
        return mBookId;
    }
}
