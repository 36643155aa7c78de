/*
 * Holds a navigation link's url and desc and moves them through a Parcel in url-then-desc order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BookNavigationBean implements Parcelable {
    public String url;
    public String desc;

    public BookNavigationBean() {

    }


    /**
     * Reads in the same url-then-desc order that writeToParcel writes, refilling this existing
     * instance instead of building a new one.
     */
    public void readFromParcel(Parcel parcel) {
        url = parcel.readString();
        desc = parcel.readString();

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.desc);
    }

    protected BookNavigationBean(Parcel in) {
        this.url = in.readString();
        this.desc = in.readString();
    }

    public static final Creator<BookNavigationBean> CREATOR = new Creator<BookNavigationBean>() {
        @Override
        public BookNavigationBean createFromParcel(Parcel source) {
            return new BookNavigationBean(source);
        }

        @Override
        public BookNavigationBean[] newArray(int size) {
            return new BookNavigationBean[size];
        }
    };
}
