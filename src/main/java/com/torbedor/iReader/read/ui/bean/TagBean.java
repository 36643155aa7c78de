package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;

/**
 * A tag of a book (its id, name, link, tag id and type). Written to a parcel inline, without a
 * class header: read it back with new TagBean(parcel).
 */
public class TagBean {
    public String id;
    public String name;
    public String url;
    public String tagId;
    public int type;

    public TagBean() {
    }

    public TagBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        tagId = in.readString();
        type = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(tagId);
        dest.writeInt(type);
    }
}
