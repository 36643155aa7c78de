/*
 * Describes one channel (栏目) as a value that Android can hand between components through a Parcel.
 * writeToParcel and the Parcel constructor, reached through CREATOR, move the nine data fields in
 * one fixed order. mFragmentClient is not written, so a copy read back from a Parcel has no
 * fragment attached. Equality and hash code depend on id alone.
 */
package com.torbedor.iReader.bookLibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbedor.iReader.ui.fragment.base.FragmentClient;

public class Channel implements Parcelable, Cloneable {
    // 栏目id
    public String id;

    // 栏目名字
    public String name;

    // 栏目内容url
    public String url;

    // 栏目类型是channel或video
    public String type;

    // 可编辑状态
    public boolean isEditable;

    // 是否需要显示NEW小标
    public boolean showNewIcon;

    // 栏目顺序
    public int sortIndex;

    // 栏目偏好标识
    public int preference;

    // 是否为原生栏目
    public boolean isNative;

    // 当前栏目所设置的fragment 操作对象
    public FragmentClient mFragmentClient;

    public static final String TYPE_CHANNEL = "channel";
    public static final String TYPE_VIDEO = "video";

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String URL = "url";
    public static final String TYPE = "type";
    public static final String IS_EDIT = "isEdit";
    public static final String SORT_INDEX = "sortIndex";
    public static final String ISNATIVE = "isNative";
    /**
     * Same string as ChannelListJsonBean.PREFERENCE_KEY.
     */
    public static final String PREFERENCE = "preferenceKey";
    public static final String SHOW_NEW_ICON = "showNewIcon";

    public Channel() {}

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the same strings and the same
        // mFragmentClient as the original.
        return (Channel) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Channel) {
            Channel that = (Channel) o;
            // Only id is compared, so channels with the same id are equal even if name, url or
            // sortIndex differ; hashCode below uses the same field so hash-based collections
            // agree.
            return that.id.equals(this.id);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {

        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }

    };

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The Parcel constructor must read in exactly this order; a new field has to go at the
        // same position in both methods.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.type);
        // Each flag goes out as one byte except isNative, which is written as an int; the reader
        // matches each width.
        dest.writeByte((byte) (this.isEditable ? 1 : 0));
        dest.writeByte((byte) (this.showNewIcon ? 1 : 0));
        dest.writeInt(this.sortIndex);
        dest.writeInt(this.preference);
        dest.writeInt(this.isNative ? 1 : 0);

    }

    protected Channel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.url = in.readString();
        this.type = in.readString();
        this.isEditable = in.readByte() != 0;
        this.showNewIcon = in.readByte() != 0;
        this.sortIndex = in.readInt();
        this.preference = in.readInt();
        // Only 1 counts as true here, while the byte flags above treat any non-zero value as true.
        this.isNative = in.readInt() == 1;
    }
}
