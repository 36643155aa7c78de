/*
 * Holds a book's star rating and readership figures and carries them across a Parcel. The
 * protected constructor reads the five fields back in exactly the order writeToParcel writes them,
 * and CREATOR hands each parcel to that constructor.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book's rating and readership: star score and style, the score's mark, the number of readers
 * and its description.
 */
public class CardStarLikeBean implements Parcelable {
    public double mStarScore;
    public int mStarStyle;
    public String mScoreMark;
    public String mReadNum;
    public String mReadNumDesc;

    public CardStarLikeBean() {
    }

    /**
     * Reads must keep the write order (double, int, then three strings); swapping any two would
     * put values into the wrong fields.
     */
    protected CardStarLikeBean(Parcel in) {
        mStarScore = in.readDouble();
        mStarStyle = in.readInt();
        mScoreMark = in.readString();
        mReadNum = in.readString();
        mReadNumDesc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mStarScore);
        dest.writeInt(mStarStyle);
        dest.writeString(mScoreMark);
        dest.writeString(mReadNum);
        dest.writeString(mReadNumDesc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this so Android can rebuild instances; newArray only allocates, leaving
     * every entry null.
     */
    public static final Creator<CardStarLikeBean> CREATOR = new Creator<CardStarLikeBean>() {
        @Override
        public CardStarLikeBean createFromParcel(Parcel source) {
            return new CardStarLikeBean(source);
        }

        @Override
        public CardStarLikeBean[] newArray(int size) {
            return new CardStarLikeBean[size];
        }
    };
}
