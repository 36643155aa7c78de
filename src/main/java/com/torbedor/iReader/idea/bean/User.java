/*
 * Parcelable user profile: name, avatar, nick, level, a VIP flag and an avatar frame. These are
 * set through setters, and avatar and nick can also be set directly as public fields.
 * writeToParcel and the Parcel constructor share one field order (name, avatar, nick, level,
 * is_vip, avatarFrame), because a Parcel carries no field names and is read back in sequence.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
    private String name;
    public String avatar;
    public String nick;
    private int level;
    private boolean is_vip;
    private String avatarFrame;

    public User() {
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarFrame() {
        return avatarFrame;
    }

    public boolean isVip() {
        return is_vip;
    }

    public void setAvatarFrame(String avatarFrame) {
        this.avatarFrame = avatarFrame;
    }

    public void setVip(boolean vip) {
        is_vip = vip;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public int getLevel() {
        return level;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.nick);
        dest.writeInt(this.level);
        // The flag is written as a byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.is_vip ? (byte) 1 : (byte) 0);
        dest.writeString(this.avatarFrame);
    }

    /**
     * Must mirror writeToParcel step for step; adding a field to one side but not the other shifts
     * every later read.
     */
    protected User(Parcel in) {
        this.name = in.readString();
        this.avatar = in.readString();
        this.nick = in.readString();
        this.level = in.readInt();
        this.is_vip = in.readByte() != 0;
        this.avatarFrame = in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getName() {
        return name;
    }
}
