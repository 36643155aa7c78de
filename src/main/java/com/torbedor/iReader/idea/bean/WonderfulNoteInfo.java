/*
 * Parcelable page of notes: a LinkedList of Note, paging info, a rel string and a note count.
 * writeToParcel stores the list, rel, noteCount and pageInfo in that order, and the Parcel
 * constructor reads them back in the same order, so the two must always change together.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

public class WonderfulNoteInfo implements Parcelable {
    private LinkedList<Note> list;
    private NotePageInfo pageInfo;
    private String rel;
    private int noteCount;

    public WonderfulNoteInfo() {
    }

    public LinkedList<Note> getList() {
        return list;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public void setPageInfo(NotePageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setList(LinkedList<Note> list) {
        this.list = list;
    }

    public NotePageInfo getPageInfo() {
        return pageInfo;
    }


    public String getRel() {
        return rel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element through Parcel's generic value writing, so Note items must
        // be a type the Parcel can write.
        dest.writeList(this.list);
        dest.writeString(this.rel);
        dest.writeInt(this.noteCount);
        dest.writeParcelable(this.pageInfo, flags);
    }

    protected WonderfulNoteInfo(Parcel in) {
        // Creates a new list for readList to fill; passing Note's class loader lets the Parcel
        // rebuild the Note elements.
        this.list = new LinkedList<>();
        in.readList(this.list, Note.class.getClassLoader());
        this.rel = in.readString();
        this.noteCount = in.readInt();
        // Uses NotePageInfo's class loader so the nested Parcelable can be recreated; a pageInfo
        // that was written as null reads back as null.
        this.pageInfo = in.readParcelable(NotePageInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<WonderfulNoteInfo> CREATOR = new Parcelable.Creator<WonderfulNoteInfo>() {
        @Override
        public WonderfulNoteInfo createFromParcel(Parcel source) {
            return new WonderfulNoteInfo(source);
        }

        @Override
        public WonderfulNoteInfo[] newArray(int size) {
            return new WonderfulNoteInfo[size];
        }
    };
}
