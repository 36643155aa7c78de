/*
 * Parcelable holder of five strings describing a note's circle: image, type, description, name and
 * code. The fields use snake_case names while the accessors use camel case. writeToParcel and the
 * Parcel constructor move all five in one fixed order.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteCircle implements Parcelable {
    public static final Parcelable.Creator<NoteCircle> CREATOR = new Parcelable.Creator<NoteCircle>() {
        @Override
        public NoteCircle createFromParcel(Parcel source) {
            return new NoteCircle(source);
        }

        @Override
        public NoteCircle[] newArray(int size) {
            return new NoteCircle[size];
        }
    };
    private String image;
    private String circle_type;
    private String circle_desc;
    private String circle_name;
    private String circle_code;

    /**
     * Leaves every field null until the setters run.
     */
    public NoteCircle() {
    }

    public String getCircleCode() {
        return circle_code;
    }

    public String getCircleDesc() {
        return circle_desc;
    }

    public void setCircleCode(String circleCode) {
        this.circle_code = circleCode;
    }

    public void setCircleName(String circleName) {
        this.circle_name = circleName;
    }

    public void setCircleType(String circleType) {
        this.circle_type = circleType;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCircleDesc(String circle_desc) {
        this.circle_desc = circle_desc;
    }

    public String getImage() {
        return image;
    }

    public String getCircleName() {
        return circle_name;
    }

    public String getCircleType() {
        return circle_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order image, type, description, name, code must match the constructor below, or the
        // values land in the wrong fields. writeString accepts null, so unset fields round-trip as
        // null.
        dest.writeString(this.image);
        dest.writeString(this.circle_type);
        dest.writeString(this.circle_desc);
        dest.writeString(this.circle_name);
        dest.writeString(this.circle_code);
    }

    protected NoteCircle(Parcel in) {
        this.image = in.readString();
        this.circle_type = in.readString();
        this.circle_desc = in.readString();
        this.circle_name = in.readString();
        this.circle_code = in.readString();
    }
}
