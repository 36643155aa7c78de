/*
 * Parcelable carrier for one optional Quotation note, attached to a Note as its ext.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtendInfo implements Parcelable {
    public static final Parcelable.Creator<ExtendInfo> CREATOR = new Parcelable.Creator<ExtendInfo>() {
        @Override
        public ExtendInfo createFromParcel(Parcel source) {
            return new ExtendInfo(source);
        }

        @Override
        public ExtendInfo[] newArray(int size) {
            return new ExtendInfo[size];
        }
    };
    private Quotation note;

    public ExtendInfo() {
    }

    public Quotation getNote() {
        return note;
    }

    public void setNote(Quotation note) {
        this.note = note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the note with its class name, and the constructor reads it back
        // with Quotation's class loader; a null note comes back as null.
        dest.writeParcelable(this.note, flags);
    }

    protected ExtendInfo(Parcel in) {
        this.note = in.readParcelable(Quotation.class.getClassLoader());
    }
}
