/*
 * Parcelable holder for a quoted passage: chapter and book numbers, chapter name, summary text and
 * a make-time string, all filled through setters. writeToParcel and the Parcel constructor must
 * handle the fields in the same order (chapter, book, chapterName, summary, makeTime), because a
 * Parcel is read back by position.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Quotation implements Parcelable {
    private int chapter;
    private int book;
    private String chapterName;
    private String summary;
    private String makeTime;

    public Quotation() {
    }

    public int getBook() {
        return book;
    }

    public int getChapter() {
        return chapter;
    }

    public void setBook(int book) {
        this.book = book;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setMakeTime(String makeTime) {
        this.makeTime = makeTime;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public String getSummary() {
        return summary;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getMakeTime() {
        return makeTime;
    }


    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chapter);
        dest.writeInt(this.book);
        dest.writeString(this.chapterName);
        dest.writeString(this.summary);
        dest.writeString(this.makeTime);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; swapping chapter and book here would
     * silently exchange their values, since both are ints.
     */
    protected Quotation(Parcel in) {
        this.chapter = in.readInt();
        this.book = in.readInt();
        this.chapterName = in.readString();
        this.summary = in.readString();
        this.makeTime = in.readString();
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel; newArray returns an array
     * whose slots are all null.
     */
    public static final Creator<Quotation> CREATOR = new Creator<Quotation>() {
        @Override
        public Quotation createFromParcel(Parcel source) {
            return new Quotation(source);
        }

        @Override
        public Quotation[] newArray(int size) {
            return new Quotation[size];
        }
    };
}
