/*
 * Carries a book circle's counts, fans label, id and link through a Parcel. The four int counts go
 * first and the three strings after. The protected constructor, which CREATOR calls, must read
 * them back in that same sequence.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The summary of a book's circle (its discussion group): counts of topics, replies and fans, its
 * id and link.
 */
public class CircleInfo implements Parcelable {
    public int topicNum;
    public int replyNum;
    public int totalNum;
    public int commentTotalNum;
    public String fansNum;
    public String circleId;
    public String url;

    public CircleInfo() {
    }

    /**
     * The order here mirrors writeToParcel field for field. A new field must be added at the same
     * place in both methods, or every later read shifts.
     */
    protected CircleInfo(Parcel in) {
        topicNum = in.readInt();
        replyNum = in.readInt();
        totalNum = in.readInt();
        commentTotalNum = in.readInt();
        fansNum = in.readString();
        circleId = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(topicNum);
        dest.writeInt(replyNum);
        dest.writeInt(totalNum);
        dest.writeInt(commentTotalNum);
        dest.writeString(fansNum);
        dest.writeString(circleId);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<CircleInfo> CREATOR = new Creator<CircleInfo>() {
        @Override
        public CircleInfo createFromParcel(Parcel source) {
            return new CircleInfo(source);
        }

        @Override
        public CircleInfo[] newArray(int size) {
            return new CircleInfo[size];
        }
    };
}
